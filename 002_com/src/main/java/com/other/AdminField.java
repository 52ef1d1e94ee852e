package com.other;

import java.util.Enumeration;

/**
 * The user fields of the track (admin page): lists them; others pages add
 * them with storeUserFieldAndSetup.
 */
public class AdminField implements Action {

  /** text shown on the admin pages: markup escaped */
  public static String safeAdminText(String in) {
    return ModifyBug.escapeHTML(in, null, false);
  }

  /**
   * Stores the field under name in the track's fields.cfg (a new field gets
   * the next free id); oldName, when given and different, is dropped.
   */
  public static synchronized void storeUserFieldAndSetup(BugManager bm, UserField uf, String oldName, String name) {
    ConfigInfo ci = ContextManager.getConfigInfo(bm.mContextId);
    DropdownHashtable fields = new DropdownHashtable();
    fields.putAll(ci.getHashtable(ConfigInfo.FIELDS));
    if (uf.mId < 0) {
      int next = 1;
      Enumeration e = bm.getFieldTable().keys();
      while (e.hasMoreElements()) next = Math.max(next, ((Integer) e.nextElement()).intValue() + 1);
      uf.mId = next;
    }
    if (oldName != null && oldName.length() > 0 && !oldName.equals(name)) fields.remove(oldName);
    uf.mName = name;
    uf.mCufReset();
    fields.put(name, uf.toConfigString());
    ci.updateHashtable(ConfigInfo.FIELDS, fields);
  }

  public void process(Request r) {
    if (r.mLongTerm.get("ADMIN") == null) {
      r.mCurrent.put("page", "com.other.error");
      r.mCurrent.put("errorMessage", "<SUB sErrorNoPermission>");
      return;
    }
    AdminMenu.getAdminSelectMenu(r);
    BugManager bm = ContextManager.getBugManager(r);
    StringBuffer sb = new StringBuffer("<table id=fields class=menu><tr class=menuheader><th>Id</th><th><SUB sName></th><th><SUB sType></th><th><SUB sLabel></th></tr>");
    Enumeration e = new SortedEnumeration(bm.getFieldTable().keys());
    while (e.hasMoreElements()) {
      UserField uf = (UserField) bm.getFieldTable().get(e.nextElement());
      sb.append("<tr><td>").append(uf.mId).append("</td><td>").append(safeAdminText(uf.mName)).append("</td><td>").append(uf.mType)
        .append("</td><td>").append(safeAdminText(uf.mLabel == null ? "" : uf.mLabel)).append("</td></tr>");
    }
    r.mCurrent.put("FIELDLIST", sb.append("</table>").toString());
    r.mCurrent.put("page", "com.other.AdminField");
  }
}
