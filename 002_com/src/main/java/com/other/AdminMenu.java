/*
 * Builds the admin navigation as nested HTML lists from three static structures. Heading g of
 * mAdminGroupings is paired with row g of mAdminGroupingMenus. Each page's class name is looked up
 * in mAdminMenuTable for its label.
 */
package com.other;

import java.util.Hashtable;

/**
 * The administration pages, in groups.
 */
public class AdminMenu {
  public static String[] mAdminGroupings = { "<SUB sAdminGeneral>", "<SUB sAdminUsers>", "<SUB sAdminAdvanced>" };
  /**
   * This array needs at least one row per heading; a missing row makes getAdminSelectMenu throw
   * ArrayIndexOutOfBoundsException.
   */
  public static String[][] mAdminGroupingMenus = {
    { "com.other.AdminSMTP", "com.other.AdminMailServer" },
    { "com.other.AdminSummary", "com.other.AdminImportFields", "com.other.AdminDataImport" },
    { "com.other.SysInfo", "com.other.AdminLanguageEditString" },
  };
  public static Hashtable mAdminMenuTable = new Hashtable();

  static {
    mAdminMenuTable.put("com.other.AdminSMTP", "<SUB sAdminSMTP>");
    mAdminMenuTable.put("com.other.AdminMailServer", "<SUB sAdminMailServer>");
    mAdminMenuTable.put("com.other.AdminSummary", "<SUB sAdminSummary>");
    mAdminMenuTable.put("com.other.AdminImportFields", "<SUB sAdminImportFields>");
    mAdminMenuTable.put("com.other.AdminDataImport", "<SUB sAdminDataImport>");
    mAdminMenuTable.put("com.other.SysInfo", "<SUB sSystemInfo>");
    mAdminMenuTable.put("com.other.AdminLanguageEditString", "<SUB sAdminLanguageEditString>");
  }

  /** puts ADMINSELECTMENU, a list of the administration pages, into the request */
  public static void getAdminSelectMenu(Request req) {
    StringBuffer sb = new StringBuffer("<ul class=\"adminMenu\">");
    for (int g = 0; g < mAdminGroupings.length; g++) {
      sb.append("<li>").append(mAdminGroupings[g]).append("<ul>");
      for (int m = 0; m < mAdminGroupingMenus[g].length; m++) {
        String page = mAdminGroupingMenus[g][m];
        // A page missing from mAdminMenuTable appears with the label "null". The URLADD marker is
        // left in the link for later substitution, and the page parameter is the class name.
        sb.append("<li><a href=\"<SUB URLADD>&page=").append(page).append("\">")
          .append(mAdminMenuTable.get(page)).append("</a></li>");
      }
      sb.append("</ul></li>");
    }
    sb.append("</ul>");
    req.mCurrent.put("ADMINSELECTMENU", sb.toString());
  }
}
