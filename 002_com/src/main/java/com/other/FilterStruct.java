package com.other;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A filter on items: each entry of mUserFields (user field id -> value, or a
 * Vector of allowed values) must match the item, as must each built-in field
 * of mBuiltIns and each custom field's table ("id_CustomUF", through its
 * customBugPass, and for a stored field its number against the table's
 * Score entries); closed items pass only when mHideClosed is off.
 */
public class FilterStruct {
  public int mContextId;
  public String mFilterName = "";
  public boolean mHideClosed = true;
  public boolean mUseSorting = false;
  public Hashtable mUserFields = new Hashtable();
  public int mSortField = 0;
  /** user field ids (as Strings) that must hold a value */
  public Vector mSpNotNull = new Vector();
  /** built-in fields: name -> a table as the custom fields' (value, _Op, _2, _2Op, _AndOr), or a Vector of allowed texts */
  public Hashtable mBuiltIns = new Hashtable();
  static String[] NUMBERS = { "mPriority", "mRejectedCount" };
  static String[] DATES = { "mDateEntered", "mDateLastModified", "mActualCompletionDate", "mRequestedDueDate" };
  static String[] TEXTS = { "mCurrentStatus", "mCurrentAssignedTo", "mEnteredBy", "mProject", "mArea", "mVersion", "mEnvironment" };

  public FilterStruct(int contextId) {
    mContextId = contextId;
  }

  public boolean bugPass(BugStruct bs, Request req) {
    if (mHideClosed && "Closed".equalsIgnoreCase(bs.mCurrentStatus)) return false;
    Enumeration b = (mBuiltIns == null) ? new Vector().elements() : mBuiltIns.keys();
    while (b.hasMoreElements()) {
      String name = (String) b.nextElement();
      Object want = mBuiltIns.get(name);
      Object have;
      try {
        have = BugStruct.class.getField(name).get(bs);
      } catch (Exception ex) {
        continue;
      }
      if (want instanceof Vector) {
        if (!((Vector) want).contains(have == null ? "" : have.toString())) return false;
      } else {
        double d = (have instanceof Number) ? ((Number) have).doubleValue() : Double.NaN;
        if (have instanceof java.util.Date) {
          java.text.SimpleDateFormat day = ModifyBug.getDateFormatInput(null);
          try {
            d = day.parse(day.format((java.util.Date) have)).getTime();   // dates compare by day
          } catch (java.text.ParseException pe) { }
        }
        if (!CustomUserField.checkComplexNum((Hashtable) want, name, Double.valueOf(d))) return false;
      }
    }
    for (int i = 0; mSpNotNull != null && i < mSpNotNull.size(); i++) {
      try {
        if (bs.getValueOrEmptyString(bs.getUserField(Integer.parseInt(mSpNotNull.elementAt(i).toString()))).length() == 0) return false;
      } catch (NumberFormatException nfe) { }
    }
    if (mUserFields == null) return true;
    Enumeration e = mUserFields.keys();
    while (e.hasMoreElements()) {
      Object key = e.nextElement();
      Object want = mUserFields.get(key);
      Object have;
      if (key.toString().endsWith("_CustomUF")) {
        UserField uf = ContextManager.getBugManager(mContextId).getField(Integer.parseInt(key.toString().substring(0, key.toString().indexOf('_'))));
        CustomUserField cuf = (uf == null) ? null : uf.getCustomUserField();
        if (cuf != null && !cuf.customBugPass(req, cuf.customColumnValue(req, bs.getUserField(uf.mId), uf.mId, bs), this, bs)) return false;
        // a stored field (plain, or a select such as the risk matrix's likelihood and impact), whose customBugPass passes
        // every item: its stored number against the table's Score entries, as the risk matrix links give them
        if (uf != null && (cuf == null || !cuf.isCalculatedField())) {
          Double d = null;
          try {
            d = Double.valueOf(String.valueOf(bs.getUserField(uf.mId)).trim());
          } catch (NumberFormatException nfe) { }
          if (!CustomUserField.checkComplexNum((Hashtable) want, "Score", d)) return false;
        }
        continue;
      }
      try {
        have = bs.getUserField(Integer.parseInt(key.toString()));
      } catch (NumberFormatException nfe) {
        continue;
      }
      String val = (have == null) ? "" : have.toString();
      if (want instanceof Vector) {
        if (!((Vector) want).contains(val)) return false;
      } else if (!val.equals(String.valueOf(want))) {
        return false;
      }
    }
    return true;
  }

  public BugComparer getBugComparer() {
    return new BugComparer(mContextId, mSortField);
  }

  /** the item passes when there are no filters or one of them lets it pass */
  public static boolean bugPassesFilters(Vector filters, BugStruct bs, Request req) {
    if (filters == null || filters.isEmpty()) return true;
    for (int i = 0; i < filters.size(); i++) {
      if (((FilterStruct) filters.elementAt(i)).bugPass(bs, req)) return true;
    }
    return false;
  }

  /** as bugPassesFilters; readonly asks for the filters of read-only groups, which are the same here */
  public static boolean bugPassesFilters(Vector filters, BugStruct bs, Request req, boolean readonly) {
    return bugPassesFilters(filters, bs, req);
  }

  /**
   * A group of the user may see the item whatever the filters: the items
   * assigned to, entered by or notifying the user (or one of its group).
   */
  public static boolean checkSecurityBypass(Request req, BugStruct bs) {
    Object login = req.mLongTerm.get("login");
    if (login == null) return false;
    BugManager bm = ContextManager.getBugManager(bs.mContextId);
    Vector groupNames = (Vector) req.mLongTerm.get("group");
    Vector groups = bm.getGroups(groupNames);
    Vector notify = Util.string2Vector(bs.mNotifyList, ",; ");
    for (int i = 0; i < groups.size(); i++) {
      Group g = (Group) groups.elementAt(i);
      if (g.mSecurityBypassAssignedTo && login.equals(bs.mCurrentAssignedTo)) return true;
      if (g.mSecurityBypassEnteredBy && login.equals(bs.mEnteredBy)) return true;
      if (g.mSecurityBypassNotifyList && notify.contains(login)) return true;
      if (g.mSecurityBypassAssignedToGroup && bm.getUsersInGroup(g).contains(bs.mCurrentAssignedTo)) return true;
      if (g.mSecurityBypassEnteredByGroup && bm.getUsersInGroup(g).contains(bs.mEnteredBy)) return true;
    }
    return false;
  }

  public static Object getVectorCopy(Vector v) {
    return (v == null) ? new Vector() : (Vector) v.clone();
  }

  /** the filter in words */
  public String toString(UserProfile up) {
    StringBuffer sb = new StringBuffer(mFilterName);
    Enumeration e = new SortedEnumeration(mUserFields.keys());
    while (e.hasMoreElements()) {
      Object k = e.nextElement();
      sb.append(sb.length() > 0 ? " " : "").append(k).append("=").append(mUserFields.get(k));
    }
    return sb.toString();
  }

  public String toString() {
    return toString(null);
  }

  public void setUserField(UserField uf, Vector values) {
    if (values == null || values.isEmpty()) {
      mUserFields.remove("" + uf.mId);
    } else {
      mUserFields.put("" + uf.mId, values);
    }
  }

  /** the items of the enumeration that pass, by id */
  public Hashtable filterBugs(Enumeration e, Request req, Object unused) {
    Hashtable h = new Hashtable();
    while (e.hasMoreElements()) {
      BugStruct bs = (BugStruct) e.nextElement();
      if (bugPass(bs, req)) h.put(Long.valueOf(bs.mId), bs);
    }
    return h;
  }

  /** a filter from the request: each fieldN value (several separated by |) and spNotNull (ids) */
  public static FilterStruct populateFilterStruct(Request req) {
    FilterStruct fs = new FilterStruct(ContextManager.getContextId(req));
    Enumeration e = req.mCurrent.keys();
    while (e.hasMoreElements()) {
      Object key = e.nextElement();
      if (!(key instanceof String) || !((String) key).startsWith("field")) continue;
      String id = ((String) key).substring(5);
      try {
        Integer.parseInt(id);
      } catch (NumberFormatException nfe) {
        continue;
      }
      Object list = req.mCurrent.get("INTERNALV:" + key);   // a list given as JSON (REST)
      if (list instanceof Vector) {
        fs.mUserFields.put(id, list);
        continue;
      }
      String val = req.getAttribute((String) key);
      if (val.length() > 0) fs.mUserFields.put(id, Util.string2Vector(val, "|"));
    }
    fs.mSpNotNull = Util.string2Vector(req.getAttribute("spNotNull"), ", ");
    // built-in fields: a list of texts, or a number or date (name, nameOp, name2, name2Op, nameAndOr) as the custom fields' tables
    String[] ends = { "", "Op", "2", "2Op", "AndOr" };
    String[] keys = { "", "_Op", "_2", "_2Op", "_AndOr" };
    for (String[] kind : new String[][] { TEXTS, NUMBERS, DATES }) for (String name : kind) {
      Object list = req.mCurrent.get("INTERNALV:" + name);   // a list given as JSON (REST)
      if (list instanceof Vector) {
        fs.mBuiltIns.put(name, list);
        continue;
      }
      if (req.getAttribute(name).length() == 0) continue;
      if (kind == TEXTS) {
        fs.mBuiltIns.put(name, Util.string2Vector(req.getAttribute(name), "|"));
        continue;
      }
      Hashtable h = new Hashtable();
      for (int k = 0; k < ends.length; k++) {
        String val = req.getAttribute(name + ends[k]);
        if (val.length() > 0 && kind == DATES && (k == 0 || k == 2)) {
          try {
            val = "" + ModifyBug.getDateFormatInput((UserProfile) req.mLongTerm.get("userProfile")).parse(val).getTime();
          } catch (java.text.ParseException pe) { }
        }
        if (val.length() > 0) h.put(name + keys[k], val);
      }
      if (h.get(name + "_Op") == null) h.put(name + "_Op", "3");
      fs.mBuiltIns.put(name, h);
    }
    // custom fields: mCustomUF<id>_<key>[_Op|_2|_2Op|_AndOr] fill the field's table <id>_CustomUF
    e = req.mCurrent.keys();
    while (e.hasMoreElements()) {
      Object key = e.nextElement();
      if (!(key instanceof String) || !((String) key).startsWith("mCustomUF") || ((String) key).indexOf('_') < 0) continue;
      String id = ((String) key).substring(9, ((String) key).indexOf('_'));
      Hashtable h = (Hashtable) fs.mUserFields.get(id + "_CustomUF");
      if (h == null) fs.mUserFields.put(id + "_CustomUF", h = new Hashtable());
      h.put(((String) key).substring(((String) key).indexOf('_') + 1), req.getAttribute((String) key));
    }
    return fs;
  }
}
