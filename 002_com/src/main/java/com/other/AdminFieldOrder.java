package com.other;

import java.util.Properties;

/**
 * Order and use of the fields.
 */
public class AdminFieldOrder {
  /** a built-in field switched off by the disableBuiltinN property */
  public static boolean defaultFieldDisabled(Properties props, Integer field) {
    return props.get("disableBuiltin" + field) != null;
  }

  /** the field ids never offered in the field order (the description boxes are placed by the page) */
  public static Object HIDDEN_FIELDS = new java.util.Vector(java.util.Arrays.asList(new String[] { "" + MainMenu.DESCRIPTION }));

  /** the built-in fields of a page in their default order */
  static String DEFAULT_ORDER = "1,2,7,8,3,4,6,9,10,5,11,20,12,14,15,16,17,18,19,21,22,24,25,13,26";

  /**
   * The rows of the item page: the order of the track's fieldorder.cfg entry
   * for the page (built-in ids and user field ids + 100, comma separated),
   * else the default order followed by the user fields; then the discussion
   * and the child items.
   */
  public static Object getFieldOrder(Request req, BugStruct bs, String page, WorkflowStruct wf) {
    java.util.Hashtable order = ContextManager.getConfigInfo(req).getHashtable(ConfigInfo.FIELDORDER);
    Object o = order.get(page);
    StringBuffer sb = new StringBuffer("<table class=info id=fieldorder>\n");
    if (o == null) {
      java.util.Vector ids = Util.string2Vector(DEFAULT_ORDER, ",");
      for (int i = 0; i < ids.size(); i++) {
        sb.append("<SUB builtin").append(ids.elementAt(i)).append(">\n");
      }
      sb.append("<SUB customFields>\n");
    } else {
      java.util.Vector ids = Util.string2Vector(o.toString(), ",");
      for (int i = 0; i < ids.size(); i++) {
        String id = ((String) ids.elementAt(i)).trim();
        try {
          int n = Integer.parseInt(id);
          sb.append(n >= MainMenu.USERFIELD_OFFSET ? "<SUB customField" + (n - MainMenu.USERFIELD_OFFSET) + ">" : "<SUB builtin" + n + ">").append("\n");
        } catch (NumberFormatException nfe) {
          sb.append("<tr><td colspan=" + (BugManager.getExtraSpan(req) + 1) + " class=section>").append(ModifyBug.escapeHTML(id, req, false)).append("</td></tr>\n");
        }
      }
    }
    sb.append("<SUB builtinDiscussion>\n<SUB CHILDTABLE>\n</table>\n");
    return sb.toString();
  }

  /**
   * The fields of the item page as a table keyed by field id (built-in ids
   * and user field ids + 100) in page order: the order of the VIEWBUG entry,
   * else the default order followed by the user fields.
   */
  public static DropdownHashtable getFieldOrderTable(ConfigInfo ci) {
    Object o = ci.getHashtable(ConfigInfo.FIELDORDER).get("VIEWBUG");
    java.util.Vector ids = Util.string2Vector(o == null ? DEFAULT_ORDER : o.toString(), ",");
    if (o == null) {
      java.util.Enumeration e = new SortedEnumeration(ContextManager.getBugManager(ci.mContextId).getFieldTable().keys());
      while (e.hasMoreElements()) ids.addElement("" + (((Integer) e.nextElement()).intValue() + MainMenu.USERFIELD_OFFSET));
    }
    DropdownHashtable dh = new DropdownHashtable();
    dh.setSortOrder(DropdownHashtable.LOAD);
    for (int i = 0; i < ids.size(); i++) dh.put(((String) ids.elementAt(i)).trim(), "");
    return dh;
  }

  /** adds a blank entry (an empty row of the page, whose html may be set) to the field order; its key */
  public static String addBlank(Request req) {
    ConfigInfo ci = ContextManager.getConfigInfo(req);
    DropdownHashtable order = (DropdownHashtable) ci.getHashtable(ConfigInfo.FIELDORDER);
    int n = 1;
    while (order.get("blank" + n) != null) n++;
    order.put("blank" + n, "");
    ci.updateHashtable(ConfigInfo.FIELDORDER, order);
    return "blank" + n;
  }

  /** adds a section (a heading row) at the end of the order of each page */
  public static void addSection(ConfigInfo ci, DropdownHashtable order, String section) {
    if (order.getSectionPosition(section) < 0) order.put(DropdownHashtable.SECTION_PREFIX + section, "");
  }

  /** the default quick assign entries: none */
  public static java.util.Hashtable defaultQuickAssignHash() {
    return new java.util.Hashtable();
  }
}
