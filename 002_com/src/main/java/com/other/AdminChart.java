package com.other;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Field choices of the chart and report settings.
 */
public class AdminChart {
  /** the options of a field choice: the built-in fields, then the user fields (100 + id); selected is marked */
  public static Object getFieldsForSelect(Request req, String selected, boolean userFieldsOnly) {
    return getFieldsForSelect(req, Util.string2Vector(selected == null ? "" : selected, ","), userFieldsOnly, null, false, false, null);
  }

  /** as above with several selected; only lists the user fields of those types (1 text, 3 text box...) when types is given */
  public static Object getFieldsForSelect(Request req, Vector selected, boolean userFieldsOnly, Object unused, boolean blank, boolean textFields, Vector types) {
    BugManager bm = ContextManager.getBugManager(req);
    StringBuffer sb = new StringBuffer();
    if (blank) sb.append("<option value=\"\"></option>");
    if (!userFieldsOnly) {
      Enumeration e = new SortedEnumeration(MainMenu.mTitleTable.keys());
      while (e.hasMoreElements()) {
        Integer id = (Integer) e.nextElement();
        option(sb, "" + id, HttpHandler.subst(MainMenu.mTitleTable.get(id).toString(), req, null), selected);
      }
    }
    Enumeration e = new SortedEnumeration(bm.getFieldTable().keys());
    while (e.hasMoreElements()) {
      UserField uf = (UserField) bm.getFieldTable().get(e.nextElement());
      if (types != null && !types.contains("" + uf.mType) && !types.contains(Integer.valueOf(uf.mType))) continue;
      if (textFields && types == null && uf.mType != 1 && uf.mType != 3) continue;
      option(sb, "" + (uf.mId + MainMenu.USERFIELD_OFFSET), UserField.getNameTranslation(req, uf), selected);
    }
    return sb.toString();
  }

  static void option(StringBuffer sb, String value, String label, Vector selected) {
    sb.append("<option value=\"").append(value).append("\"").append(selected != null && selected.contains(value) ? " selected" : "")
      .append(">").append(ModifyBug.escapeHTML(label, null, false)).append("</option>");
  }
}
