package com.other;

import java.text.SimpleDateFormat;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The main page after login (its view is com/other/MainMenu.html) and the
 * item set the user is looking at.
 */
public class MainMenu {

  /** built-in field id -> the BugStruct field holding it */
  public static Hashtable mFieldNameTable = new Hashtable();

  static {
    String[] names = { "mId", "mSubject", "mCurrentStatus", "mCurrentAssignedTo", "mEnteredBy", "mPriority",
      "mProject", "mArea", "mVersion", "mEnvironment", "mDateEntered", "mDateLastModified", "mNotifyList", "mParent" };
    for (int i = 0; i < names.length; i++) {
      mFieldNameTable.put(Integer.valueOf(i + 1), names[i]);
    }
  }

  /** a new item set for the session: its security filters and the default order */
  public static SetDefinition initSetDefinition(Request req) {
    SetDefinition sd = new SetDefinition();
    sd.mSecFilterVector = (Vector) req.mLongTerm.get("SECFILTER");
    sd.mBugComparer = new BugComparer(ContextManager.getContextId(req));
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

  /** the menu links of the session: the admin link for administrators, the language link when enabled */
  public static void getSkinMenus(Request req) {
    if (req.mLongTerm.get("ADMIN") != null) {
      req.mLongTerm.put("ADMINMENULINK", "<a href=\"<SUB URLADD>&page=com.other.SysInfo\"><SUB sSystemInfo></a>");
    } else {
      req.mLongTerm.put("ADMINMENULINK", " ");
    }
    if (ContextManager.getGlobalProperties(0).get("enableLanguageLinks") != null) {
      req.mLongTerm.put("CHANGELANGUAGELINK", "<a href=\"<SUB URLADD>&page=com.other.ChangeLanguage\"><SUB sChangeLanguage></a>");
    } else {
      req.mLongTerm.put("CHANGELANGUAGELINK", " ");
    }
  }

  /** the line put before a history entry: who and when */
  public static Object getDescSep(SimpleDateFormat sdf, BugEntry be, String eol) {
    return "-- " + be.mWho + " " + (be.mWhen == null ? "" : sdf.format(be.mWhen)) + " --" + eol;
  }
}
