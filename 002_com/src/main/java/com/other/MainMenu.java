package com.other;

import java.text.SimpleDateFormat;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The main page after login (its view is com/other/MainMenu.html) and the
 * item set the user is looking at.
 */
public class MainMenu {

  public static Integer ID = Integer.valueOf(1);
  public static Integer SUBJECT = Integer.valueOf(2);
  public static Integer STATUS = Integer.valueOf(3);
  public static Integer ASSIGNEDTO = Integer.valueOf(4);
  public static Integer ENTEREDBY = Integer.valueOf(5);
  public static Integer PRIORITY = Integer.valueOf(6);
  public static Integer PROJECT = Integer.valueOf(7);
  public static Integer AREA = Integer.valueOf(8);
  public static Integer VERSION = Integer.valueOf(9);
  public static Integer ENVIRONMENT = Integer.valueOf(10);
  public static Integer ENTEREDDATE = Integer.valueOf(11);
  public static Integer DATELASTMODIFIED = Integer.valueOf(12);
  public static Integer NOTIFYLIST = Integer.valueOf(13);
  public static Integer PARENT = Integer.valueOf(14);
  public static Integer REQUESTEDDUEDATE = Integer.valueOf(15);
  public static Integer ESTIMATEDHOURS = Integer.valueOf(16);
  public static Integer ACTUALCOMPLETIONDATE = Integer.valueOf(17);
  public static Integer ACTUALHOURS = Integer.valueOf(18);
  public static Integer PERCENTCOMPLETE = Integer.valueOf(19);
  public static Integer LASTMODIFIEDBY = Integer.valueOf(20);
  public static Integer RANK = Integer.valueOf(21);
  public static Integer ELAPSEDTIME = Integer.valueOf(22);
  public static Integer DESCRIPTION = Integer.valueOf(23);
  public static Integer FIRSTDESCRIPTION = Integer.valueOf(24);
  public static Integer LASTDESCRIPTION = Integer.valueOf(25);
  public static Integer ATTACHMENTS = Integer.valueOf(26);
  public static Integer NOTES = Integer.valueOf(27);

  /** user field N is column 100 + N */
  public static int USERFIELD_OFFSET = 100;

  /** built-in field id -> the BugStruct Field holding it */
  public static Hashtable mFieldTable = new Hashtable();
  /** built-in field id -> its column title */
  public static Hashtable mTitleTable = new Hashtable();
  /** built-in field id -> the BugEntry Field a history entry keeps it in */
  public static Hashtable mHistoryFieldList = new Hashtable();

  /** built-in field id -> the BugStruct field holding it */
  public static Hashtable mFieldNameTable = new Hashtable();

  static {
    String[] names = { "mId", "mSubject", "mCurrentStatus", "mCurrentAssignedTo", "mEnteredBy", "mPriority",
      "mProject", "mArea", "mVersion", "mEnvironment", "mDateEntered", "mDateLastModified", "mNotifyList", "mParent",
      "mRequestedDueDate", "mEstimatedHours", "mActualCompletionDate", "mActualHours", "mPercentComplete", "mLastModifiedBy",
      "mRankCache", "mElapsedTime", "mDescription", "FirstDescription", "LastDescription", "mAttachments", "mNotes" };
    String[] titles = { "sColumnBugId", "sColumnSubject", "sColumnStatus", "sColumnAssignedTo", "sColumnEnteredBy", "sColumnPriority",
      "sColumnProject", "sColumnArea", "sColumnVersion", "sColumnEnvironment", "sColumnDateEntered", "sColumnDateLastModified",
      "sColumnNotifyList", "sColumnParent", "sColumnRequestedDueDate", "sColumnEstimatedHours", "sColumnActualCompletionDate",
      "sColumnActualHours", "sColumnPercentComplete", "sColumnLastModifiedBy", "sColumnRank", "sColumnElapsedTime",
      "sDescription", "sFirstDescription", "sLastDescription", "sColumnAttachments", "sColumnNotes" };
    for (int i = 0; i < names.length; i++) {
      Integer id = Integer.valueOf(i + 1);
      mFieldNameTable.put(id, names[i]);
      mTitleTable.put(id, "<SUB " + titles[i] + ">");
      try {
        mFieldTable.put(id, BugStruct.class.getField(names[i]));
      } catch (NoSuchFieldException nsfe) { }
    }
    try {
      mHistoryFieldList.put(STATUS, BugEntry.class.getField("mStatus"));
      mHistoryFieldList.put(ASSIGNEDTO, BugEntry.class.getField("mAssignedTo"));
      mHistoryFieldList.put(DESCRIPTION, BugEntry.class.getField("mDescription"));
    } catch (NoSuchFieldException nsfe) { }
  }

  /** the session is read only (a readonly user) */
  public static boolean isReadOnly(Request req) {
    return req.mLongTerm.get("READONLY") != null;
  }

  /** marks the menu tab the page belongs to */
  public static void setCurrentTab(Request req, String tab) {
    req.mLongTerm.put("CURRENTTAB", tab);
  }

  /** the columns of the item lists: the columns property of the track (ids, comma separated), else id, subject, status, assigned to */
  public static Vector getColumns(ConfigInfo ci, Request req) {
    String cols = ContextManager.getGlobalProperties(ci.mContextId).getProperty("columns", "1,2,3,4");
    return Util.string2Vector(cols, ", ");
  }

  /** column attributes of the session (RowCheckN hides column N, ChildCheckN shows it for children) */
  public static Hashtable getAttr(Request req) {
    Hashtable attr = (Hashtable) req.mLongTerm.get("COLUMNATTR");
    if (attr == null) {
      attr = new Hashtable();
      req.mLongTerm.put("COLUMNATTR", attr);
    }
    return attr;
  }

  /** the columns the user's groups may see */
  public static Vector checkColumnPermissions(Request req, Object columns, Vector groups, Hashtable fieldControl) {
    Vector ret = new Vector();
    Vector v = (Vector) columns;
    for (int i = 0; i < v.size(); i++) {
      String col = (String) v.elementAt(i);
      try {
        if (AdminFieldControl.HIDDEN.equals(NewBug.controlVal(req, Integer.parseInt(col), groups, fieldControl, null, false))) continue;
      } catch (NumberFormatException nfe) { }
      ret.addElement(col);
    }
    return ret;
  }

  /** the title of a column: a built-in field's title or a user field's name */
  static String getColumnTitle(Request req, String col) {
    try {
      int id = Integer.parseInt(col);
      if (id >= USERFIELD_OFFSET) {
        UserField uf = ContextManager.getBugManager(req).getField(id - USERFIELD_OFFSET);
        return (uf == null) ? col : ModifyBug.escapeHTML(uf.mName, req, false);
      }
      Object t = mTitleTable.get(Integer.valueOf(id));
      return (t == null) ? col : t.toString();
    } catch (NumberFormatException nfe) {
      return col;
    }
  }

  /** the value of a column of an item, as HTML */
  static String getColumnValue(Request req, BugStruct bs, String col, SimpleDateFormat sdf_dt) {
    try {
      int id = Integer.parseInt(col);
      if (id >= USERFIELD_OFFSET) {
        return ModifyBug.escapeHTML(bs.getValueOrEmptyString(bs.getUserField(id - USERFIELD_OFFSET)), req, false);
      }
      if (id == ID.intValue()) {
        return "<a href=\"<SUB URLADD>&page=com.other.ViewBug&bugId=" + bs.mId + "\">" + bs.mId + "</a>";
      }
      java.lang.reflect.Field f = (java.lang.reflect.Field) mFieldTable.get(Integer.valueOf(id));
      if (f == null) return "";
      Object val = f.get(bs);
      if (val instanceof java.util.Date) return sdf_dt.format((java.util.Date) val);
      return ModifyBug.escapeHTML(bs.getValueOrEmptyString(val), req, false);
    } catch (Exception ex) {
      return "";
    }
  }

  /** the header row of an item table */
  public static String generateBugHeader(Request req, Vector columns, Hashtable attr, Object sortLinks, Object extra, boolean report) {
    StringBuffer sb = new StringBuffer("<tr class=menuheader>");
    for (int i = 0; i < columns.size(); i++) {
      String col = (String) columns.elementAt(i);
      if (attr != null && attr.get("RowCheck" + col) != null) continue;
      sb.append("<th>").append(getColumnTitle(req, col)).append("</th>");
    }
    sb.append("</tr>\n");
    return sb.toString();
  }

  /** a row of an item table; level indents child items */
  public static String generateBugRow(int level, Request req, BugStruct bs, int colspan, Vector allColumns, Vector columns,
      Hashtable attr, Hashtable pri, SimpleDateFormat sdf_d, SimpleDateFormat sdf_dt, int count, boolean bulk, boolean readonly,
      boolean readOnlyGroup, String page, boolean report, boolean disableColorCodes) {
    StringBuffer sb = new StringBuffer("<tr class=\"menurow" + (count % 2 + 1));
    if (!disableColorCodes) sb.append(" priority" + bs.mPriority);
    if (req.mCurrent.get("CHILD_DULLED") != null) sb.append(" dulled");
    sb.append("\">");
    boolean first = true;
    for (int i = 0; i < columns.size(); i++) {
      String col = (String) columns.elementAt(i);
      if (attr != null && attr.get("RowCheck" + col) != null) continue;
      sb.append("<td>");
      if (first) {
        for (int l = 0; l <= level; l++) sb.append("&nbsp;&nbsp;");
        first = false;
      }
      sb.append(getColumnValue(req, bs, col, sdf_dt)).append("</td>");
    }
    sb.append("</tr>\n");
    return sb.toString();
  }

  /** a new item set for the session: its security filters and the default order */
  public static SetDefinition initSetDefinition(Request req) {
    SetDefinition sd = new SetDefinition();
    sd.mSecFilterVector = (Vector) req.mLongTerm.get("SECFILTER");
    sd.mBugComparer = new BugComparer(ContextManager.getContextId(req));
    sd.mFilterStruct = new FilterStruct(ContextManager.getContextId(req));
    sd.mReadonlyGroup = Group.memberOfReadonlyGroup(ContextManager.getBugManager(req).getGroups((Vector) req.mLongTerm.get("group")));
    req.mLongTerm.put("SetDefinition", sd);
    return sd;
  }

  public static SetDefinition getSetDefinition(Request req) {
    SetDefinition sd = (SetDefinition) req.mLongTerm.get("SetDefinition");
    if (sd == null) {
      sd = initSetDefinition(req);
    }
    return sd;
  }

  /** the menu links of the session: the admin link for administrators, the new item link for those who may create items, the language link when enabled */
  public static void getSkinMenus(Request req) {
    if (req.mLongTerm.get("ADMIN") != null) {
      req.mLongTerm.put("ADMINMENULINK", "<a href=\"<SUB URLADD>&page=com.other.SysInfo\"><SUB sSystemInfo></a>");
    } else {
      req.mLongTerm.put("ADMINMENULINK", " ");
    }
    req.mLongTerm.put("NEWBUGLINK", NewBug.canCreate(req) ? "<a href=\"<SUB URLADD>&page=com.other.NewBug\"><SUB sNewBug></a> |" : " ");
    if (ContextManager.getGlobalProperties(0).get("enableLanguageLinks") != null) {
      req.mLongTerm.put("CHANGELANGUAGELINK", "<a href=\"<SUB URLADD>&page=com.other.ChangeLanguage\"><SUB sChangeLanguage></a>");
    } else {
      req.mLongTerm.put("CHANGELANGUAGELINK", " ");
    }
  }

  /** the line put before a history entry in the ESA layout: the date, then who */
  public static String getEsaDescSep(SimpleDateFormat sdf, BugEntry be) {
    return "<b>" + (be.mWhen == null ? "" : sdf.format(be.mWhen)) + "</b> " + be.mWho + ": ";
  }

  /** the line put before a history entry: who and when */
  public static Object getDescSep(SimpleDateFormat sdf, BugEntry be, String eol) {
    return "-- " + be.mWho + " " + (be.mWhen == null ? "" : sdf.format(be.mWhen)) + " --" + eol;
  }
}
