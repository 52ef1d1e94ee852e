/*
 * Holds one item of a track: its built-in fields, its user field values keyed by Integer field id,
 * and its history as a Vector of BugEntry objects. addBugEntry appends an entry and copies the
 * entry's status, assignee, date and user field values into the item's current fields, so the item
 * shows the state its entries left. toProperties and fromProperties flatten the item and its
 * history into string keys ("uf.<id>", "be.<i>.<name>") and back. Static helpers split, filter and
 * render notify lists through the track's BugManager and UserProfile, and getTextForMessage
 * renders the item as text for a message.
 */
package com.other;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * An item of a track: its built-in fields, its user fields (field id -> value)
 * and its history of entries.
 */
public class BugStruct {
  /**
   * The track the item belongs to; CardiganGroupings looks up the BugManager by this id.
   */
  public int mContextId;
  /**
   * -1 until an id is set; fromProperties uses the same default when there is no "id" key.
   */
  public long mId = -1;
  /**
   * When non-empty, getTextForMessage shows this in place of mId.
   */
  public String mUniqueProjectId = "";
  public String mSubject = "";
  public String mProject = "";
  public String mArea = "";
  public String mVersion = "";
  public String mEnvironment = "";
  public String mCurrentStatus = "";
  public String mCurrentAssignedTo = "";
  public String mEnteredBy = "";
  public String mNotifyList = "";
  public int mPriority = 0;
  public long mParent = 0;
  public Date mDateEntered = null;
  public Date mDateLastModified = null;
  public Date mRequestedDueDate = null;
  public Date mActualCompletionDate = null;
  public double mEstimatedHours = 0;
  public double mActualHours = 0;
  public double mPercentComplete = 0;
  public String mLastModifiedBy = "";
  public int mRejectedCount = 0;
  public Object mRankCache = "";
  public Object mElapsedTime = "";
  public Boolean mPriorityStringForm = null;
  /**
   * Set to null by updateCalculatedFields, together with mFormulaFieldValues.
   */
  public Hashtable mFormulaFieldCacheTimes = null;
  public Hashtable mFormulaFieldValues = null;
  /**
   * Field id (Integer) -> value; setUserField never stores null, and an empty value from an entry
   * removes the key instead.
   */
  public Hashtable mUserFields = new Hashtable();
  /**
   * BugEntry objects in the order they were added; the first one's description is the item's
   * opening description.
   */
  public Vector mBugHistory = new Vector();

  public BugStruct(int contextId) {
    mContextId = contextId;
  }

  public Object getUserField(int fieldId) {
    // Boxed to Integer so the key matches the Integer keys stored by setUserField and
    // fromProperties.
    return mUserFields.get(Integer.valueOf(fieldId));
  }

  public Object getUserField(Integer fieldId) {
    return mUserFields.get(fieldId);
  }

  public Object getUserField(UserField uf) {
    return mUserFields.get(Integer.valueOf(uf.mId));
  }

  /** a user field as a number, 0 when empty or not a number */
  public double getUserFieldAsDouble(Object fieldId) {
    // A UserField is looked up by its mId; any other id goes through toString and Integer.valueOf,
    // so "7" and Integer 7 reach the same key. This parse is outside the try, so a non-numeric id
    // throws NumberFormatException to the caller.
    Object o = (fieldId instanceof UserField) ? getUserField((UserField) fieldId) : mUserFields.get(Integer.valueOf(fieldId.toString()));
    try {
      // A missing value gives 0; otherwise the text is trimmed, passed through
      // Util.convertNumberFromLocale and parsed, and anything still not a number falls to the
      // catch and gives 0.
      return (o == null) ? 0 : Double.parseDouble(Util.convertNumberFromLocale(o.toString().trim()));
    } catch (NumberFormatException nfe) {
      return 0;
    }
  }

  public double getUserFieldAsDouble(int fieldId) {
    // Boxing sends the id through the Object overload, which parses its toString back into an
    // Integer key.
    return getUserFieldAsDouble(Integer.valueOf(fieldId));
  }

  /** the description of the first history entry */
  public Object firstDescription(UserProfile up) {
    // Guards firstElement, which throws on an empty Vector.
    if (mBugHistory.size() == 0) return "";
    return getValueOrEmptyString(((BugEntry) mBugHistory.firstElement()).mDescription);
  }

  /** the description of the last history entry that has one */
  public Object lastDescription(UserProfile up) {
    // Walks from the newest entry backwards and skips null or empty descriptions, so descriptions
    // "a", "b", "" give "b".
    for (int i = mBugHistory.size() - 1; i >= 0; i--) {
      String d = ((BugEntry) mBugHistory.elementAt(i)).mDescription;
      if (d != null && d.length() > 0) return d;
    }
    return "";
  }

  /** the item as plain text for a message: its fields and, with history, each entry */
  public Object getTextForMessage(Request req, boolean history, boolean details) {
    StringBuffer sb = new StringBuffer();
    // The <SUB ...> markers are written into the text as they are; the id shown is
    // mUniqueProjectId when set, else mId.
    sb.append("<SUB sColumnBugId>: ").append(mUniqueProjectId.length() > 0 ? mUniqueProjectId : "" + mId).append("\n");
    sb.append("<SUB sColumnSubject>: ").append(mSubject).append("\n");
    sb.append("<SUB sColumnStatus>: ").append(mCurrentStatus).append("\n");
    sb.append("<SUB sColumnAssignedTo>: ").append(mCurrentAssignedTo).append("\n");
    // Entered-by and project are shown only when details is set.
    if (details) {
      sb.append("<SUB sColumnEnteredBy>: ").append(mEnteredBy).append("\n");
      sb.append("<SUB sColumnProject>: ").append(mProject).append("\n");
    }
    // The first entry's description always follows the header lines, which is why the history loop
    // below starts at 1.
    sb.append("\n").append(firstDescription(null)).append("\n");
    if (history) {
      // Starts at 1 so the first entry, already printed above, is not repeated.
      for (int i = 1; i < mBugHistory.size(); i++) {
        BugEntry be = (BugEntry) mBugHistory.elementAt(i);
        sb.append("-- ").append(be.mWho).append(" ").append(be.mWhen).append(" --\n").append(getValueOrEmptyString(be.mDescription)).append("\n");
      }
    }
    return sb.toString();
  }

  /** the notify list with each login shown by its user tag, joined with sep */
  public static Object notifyListWithTags(int contextId, String notifyList, String sep) {
    // Comma, semicolon and space all split the list.
    Vector v = Util.string2Vector(notifyList, ",; ");
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < v.size(); i++) {
      // The separator goes only between names, never before the first or after the last.
      if (i > 0) sb.append(sep);
      sb.append(UserProfile.getTagString((String) v.elementAt(i), contextId));
    }
    return sb.toString();
  }

  /** the first group of the pattern found in the text, null when it does not match */
  public static String regexFindGroup(String text, String regex) {
    // Null text gives null, the same as no match.
    if (text == null) return null;
    // The pattern is compiled on each call; an invalid pattern throws PatternSyntaxException.
    java.util.regex.Matcher m = java.util.regex.Pattern.compile(regex).matcher(text);
    if (!m.find()) return null;
    // Returns group 1 when the pattern has one, else the whole match; "ID-(\\d+)" on "x ID-42"
    // gives "42".
    return (m.groupCount() >= 1) ? m.group(1) : m.group();
  }

  /** the notify list keeping only the logins and mail addresses that are known or well formed */
  public static String validateNotifyList(int contextId, String notifyList) {
    Vector v = Util.string2Vector(notifyList, ",; ");
    Vector ok = new Vector();
    BugManager bm = ContextManager.getBugManager(contextId);
    for (int i = 0; i < v.size(); i++) {
      String s = (String) v.elementAt(i);
      // Kept when it is a known login or has an '@' after its first character; a name starting
      // with '@' is dropped.
      if (bm.getUserProfile(s) != null || s.indexOf('@') > 0) {
        // Each name is kept once, in the order it first appears.
        if (!ok.contains(s)) ok.addElement(s);
      }
    }
    // Always joined with commas, whatever separators the input used.
    return Util.vector2String(ok, ",");
  }

  /** the calculated fields are worked out when shown; drops the cached values */
  public void updateCalculatedFields() {
    // Dropping both maps together keeps the cached values and their cache times in step.
    mFormulaFieldCacheTimes = null;
    mFormulaFieldValues = null;
  }

  public void setUserField(Integer fieldId, String value) {
    // Hashtable cannot hold null values, so a null value removes the field.
    if (value == null) {
      mUserFields.remove(fieldId);
    } else {
      mUserFields.put(fieldId, value);
    }
  }

  public String getValueOrEmptyString(Object value) {
    return (value == null) ? "" : value.toString();
  }

  /**
   * Adds the entry to the history; the entry's status, assignee and user
   * field values become the item's (an empty value clears the field), its date
   * the last modified date (and the entered date of an item without history).
   */
  public void addBugEntry(BugEntry be) {
    // Only the first entry added sets the entered date, and only when that entry has a date.
    if (mBugHistory.isEmpty() && be.mWhen != null) mDateEntered = be.mWhen;
    mBugHistory.addElement(be);
    // An entry with an empty or null status or assignee leaves the item's current one unchanged.
    if (be.mStatus != null && be.mStatus.length() > 0) mCurrentStatus = be.mStatus;
    if (be.mAssignedTo != null && be.mAssignedTo.length() > 0) mCurrentAssignedTo = be.mAssignedTo;
    // !before accepts an equal or later date only, so entries added out of order never move the
    // date back: last modified 10:00 with an entry at 09:00 stays 10:00.
    if (be.mWhen != null && (mDateLastModified == null || !be.mWhen.before(mDateLastModified))) mDateLastModified = be.mWhen;
    Enumeration e = be.mUserFields.keys();
    while (e.hasMoreElements()) {
      Object k = e.nextElement();
      // Entries read by fromProperties can hold String keys for non-numeric field ids; those are
      // skipped here.
      if (!(k instanceof Integer)) continue;
      String val = be.mUserFields.get(k).toString();
      // An empty value removes the field from the item rather than storing "".
      setUserField((Integer) k, val.length() == 0 ? null : val);
    }
  }

  public void clearBugEntries() {
    // Only the history is replaced; the current status, assignee and dates set from the old
    // entries stay as they are.
    mBugHistory = new Vector();
  }

  /**
   * Dates become epoch milliseconds and are left out when null; user fields go under "uf.<id>" and
   * each entry i under "be.<i>.<name>". Null strings are written as "" because Properties, a
   * Hashtable, rejects null values.
   */
  java.util.Properties toProperties() {
    java.util.Properties p = new java.util.Properties();
    p.put("id", "" + mId);
    p.put("uniqueProjectId", mUniqueProjectId);
    p.put("subject", mSubject);
    p.put("project", mProject);
    p.put("area", mArea);
    p.put("version", mVersion);
    p.put("environment", mEnvironment);
    p.put("status", mCurrentStatus);
    p.put("assignedTo", mCurrentAssignedTo);
    p.put("enteredBy", mEnteredBy);
    p.put("notifyList", mNotifyList);
    p.put("priority", "" + mPriority);
    p.put("parent", "" + mParent);
    if (mDateEntered != null) p.put("dateEntered", "" + mDateEntered.getTime());
    if (mDateLastModified != null) p.put("dateLastModified", "" + mDateLastModified.getTime());
    if (mRequestedDueDate != null) p.put("requestedDueDate", "" + mRequestedDueDate.getTime());
    if (mActualCompletionDate != null) p.put("actualCompletionDate", "" + mActualCompletionDate.getTime());
    p.put("estimatedHours", "" + mEstimatedHours);
    p.put("actualHours", "" + mActualHours);
    p.put("percentComplete", "" + mPercentComplete);
    p.put("lastModifiedBy", mLastModifiedBy);
    p.put("rejectedCount", "" + mRejectedCount);
    Enumeration e = mUserFields.keys();
    while (e.hasMoreElements()) {
      Object k = e.nextElement();
      p.put("uf." + k, mUserFields.get(k).toString());
    }
    for (int i = 0; i < mBugHistory.size(); i++) {
      BugEntry be = (BugEntry) mBugHistory.elementAt(i);
      // "who" is written for every entry, even as "", because fromProperties stops reading at the
      // first index without it.
      p.put("be." + i + ".who", be.mWho == null ? "" : be.mWho);
      // A null date is written as 0 and read back as a Date at epoch 0, not as null.
      p.put("be." + i + ".when", "" + (be.mWhen == null ? 0 : be.mWhen.getTime()));
      p.put("be." + i + ".description", be.mDescription == null ? "" : be.mDescription);
      p.put("be." + i + ".status", be.mStatus == null ? "" : be.mStatus);
      p.put("be." + i + ".assignedTo", be.mAssignedTo == null ? "" : be.mAssignedTo);
      Enumeration ue = be.mUserFields.keys();
      while (ue.hasMoreElements()) {
        Object k = ue.nextElement();
        p.put("be." + i + ".uf." + k, be.mUserFields.get(k).toString());
      }
    }
    return p;
  }

  static BugStruct fromProperties(int contextId, java.util.Properties p) {
    BugStruct bs = new BugStruct(contextId);
    // Missing keys take these defaults; a present but malformed number throws
    // NumberFormatException out of this method.
    bs.mId = Long.parseLong(p.getProperty("id", "-1"));
    bs.mUniqueProjectId = p.getProperty("uniqueProjectId", "");
    bs.mSubject = p.getProperty("subject", "");
    bs.mProject = p.getProperty("project", "");
    bs.mArea = p.getProperty("area", "");
    bs.mVersion = p.getProperty("version", "");
    bs.mEnvironment = p.getProperty("environment", "");
    bs.mCurrentStatus = p.getProperty("status", "");
    bs.mCurrentAssignedTo = p.getProperty("assignedTo", "");
    bs.mEnteredBy = p.getProperty("enteredBy", "");
    bs.mNotifyList = p.getProperty("notifyList", "");
    bs.mPriority = Integer.parseInt(p.getProperty("priority", "0"));
    bs.mParent = Long.parseLong(p.getProperty("parent", "0"));
    if (p.getProperty("dateEntered") != null) bs.mDateEntered = new Date(Long.parseLong(p.getProperty("dateEntered")));
    if (p.getProperty("dateLastModified") != null) bs.mDateLastModified = new Date(Long.parseLong(p.getProperty("dateLastModified")));
    if (p.getProperty("requestedDueDate") != null) bs.mRequestedDueDate = new Date(Long.parseLong(p.getProperty("requestedDueDate")));
    if (p.getProperty("actualCompletionDate") != null) bs.mActualCompletionDate = new Date(Long.parseLong(p.getProperty("actualCompletionDate")));
    bs.mEstimatedHours = Double.parseDouble(p.getProperty("estimatedHours", "0"));
    bs.mActualHours = Double.parseDouble(p.getProperty("actualHours", "0"));
    bs.mPercentComplete = Double.parseDouble(p.getProperty("percentComplete", "0"));
    bs.mLastModifiedBy = p.getProperty("lastModifiedBy", "");
    bs.mRejectedCount = Integer.parseInt(p.getProperty("rejectedCount", "0"));
    // Only keys starting with "uf." are item fields; entry keys start with "be." and cannot match.
    // A non-numeric suffix after "uf." throws NumberFormatException.
    Enumeration e = p.keys();
    while (e.hasMoreElements()) {
      String k = (String) e.nextElement();
      if (k.startsWith("uf.")) {
        bs.mUserFields.put(Integer.valueOf(k.substring(3)), p.getProperty(k));
      }
    }
    // Entries are read at indexes 0, 1, 2… until the first index with no "who" key, so a gap ends
    // the history there.
    for (int i = 0; p.getProperty("be." + i + ".who") != null; i++) {
      BugEntry be = new BugEntry(p.getProperty("be." + i + ".who"), p.getProperty("be." + i + ".status", ""),
        p.getProperty("be." + i + ".assignedTo", ""), p.getProperty("be." + i + ".description"),
        new Date(Long.parseLong(p.getProperty("be." + i + ".when", "0"))));
      String prefix = "be." + i + ".uf.";
      // Every key is scanned again for each entry, so the cost grows with entries times keys.
      Enumeration ke = p.keys();
      while (ke.hasMoreElements()) {
        String k = (String) ke.nextElement();
        if (!k.startsWith(prefix)) continue;
        String f = k.substring(prefix.length());
        try {
          be.mUserFields.put(Integer.valueOf(f), p.getProperty(k));
        } catch (NumberFormatException nfe) {
          // Non-numeric field ids are kept as String keys, which addBugEntry later skips.
          be.mUserFields.put(f, p.getProperty(k));
        }
      }
      // Added directly rather than through addBugEntry, so the status, assignee and dates read
      // above are not overwritten from the entries.
      bs.mBugHistory.addElement(be);
    }
    return bs;
  }

  /**
   * The logins of a notify list typed as logins, user tags or mail
   * addresses (one a line or comma separated), comma separated; what names
   * no user and is no address goes to errors[0].
   */
  public static String extractNotifyElements(Request req, int contextId, String list, String[] errors) {
    // A null list is treated as empty; only comma, semicolon and line breaks split it, so a tag
    // containing spaces stays whole.
    Vector v = Util.string2Vector(list == null ? "" : list, ",;\r\n");
    Vector ok = new Vector();
    BugManager bm = ContextManager.getBugManager(contextId);
    StringBuffer bad = new StringBuffer();
    for (int i = 0; i < v.size(); i++) {
      String s = ((String) v.elementAt(i)).trim();
      if (s.length() == 0) continue;
      String login = null;
      // A known login or anything with an '@' after its first character is taken as it stands.
      if (bm.getUserProfile(s) != null || s.indexOf('@') > 0) {
        login = s;
      } else {
        // Otherwise every profile is checked against its user tag and its tag string; the loop
        // does not stop on a match, so the last matching profile wins.
        Enumeration e = bm.getUserProfileList().elements();
        while (e.hasMoreElements()) {
          UserProfile up = (UserProfile) e.nextElement();
          if (s.equals(up.mUserTag) || s.equals(UserProfile.getTagString(up.mLoginId, contextId))) login = up.mLoginId;
        }
      }
      if (login == null) {
        // Unmatched names are collected as "a, b" for the error report.
        bad.append(bad.length() > 0 ? ", " : "").append(s);
      } else if (!ok.contains(login)) {
        ok.addElement(login);
      }
    }
    // errors[0] is written only when some name failed; otherwise the caller's value is left
    // untouched.
    if (errors != null && errors.length > 0 && bad.length() > 0) errors[0] = bad.toString();
    return Util.vector2String(ok, ",");
  }
}
