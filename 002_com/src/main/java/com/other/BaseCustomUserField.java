package com.other;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A user field holding a table: rows of parts, each part of a type (1 text,
 * 2 list, 3 text box, BLANK_TYPE an empty cell) given by the subclass, with
 * the choices of a list part in LIST_FIELDS. The value is stored as one line
 * per row, parts separated by tabs (tab, newline and backslash written as
 * \t, \n, \\).
 */
public class BaseCustomUserField extends CustomUserField {
  public static int BLANK_TYPE = 99;

  public int[] mTypes;
  /** part id -> DropdownHashtable of the choices of a list part */
  public Object[] LIST_FIELDS;
  public boolean formatWithRows = false;
  public int rowMax = 20;
  public boolean numberRows = false;
  public String numberRowPrefix = "";
  public boolean storeAllVisible = false;

  public BaseCustomUserField(UserField uf, String prefix, int[] types) {
    super(uf, prefix);
    mTypes = types;
    LIST_FIELDS = new Object[types.length];
  }

  /** the filter names are the titles */
  public void matchFilterNames() {
    mFilterName = (Hashtable) mTitles.clone();
  }

  public String getBaseFieldLabel() {
    return ModifyBug.escapeHTML(UserField.getNameTranslation(null, me), null, false);
  }

  /** a part holds data that makes its row worth showing */
  public boolean checkForData(int col, String str) {
    return str != null && str.trim().length() > 0;
  }

  public String getColumnWidth(Request req, int field, String current) {
    return current;
  }

  public int getExtraSpan(Request req, Integer fldId, int type, int extraColumnSpan) {
    return extraColumnSpan;
  }

  public String getFieldLabelClass(int fld) {
    return "fitlabel";
  }

  public boolean ignoreEmptyRows() {
    return true;
  }

  /** parts shown side by side in a row */
  public int numColumns() {
    return mTypes.length - 1;
  }

  public boolean restrictToOneRow() {
    return false;
  }

  public boolean showCloseIcon() {
    return true;
  }

  /** what shows when no row has data */
  public String showEmpty() {
    return "";
  }

  public boolean showLabel() {
    return true;
  }

  /** the rows of a stored value: a Vector of String[] indexed by part id */
  public Vector parseRows(Object val) {
    Vector rows = new Vector();
    if (val == null) return rows;
    String[] lines = val.toString().split("\n");
    for (int r = 0; r < lines.length && r < (restrictToOneRow() ? 1 : rowMax); r++) {
      String[] row = new String[mTypes.length];
      String[] cells = lines[r].split("\t", -1);
      for (int c = 1; c < mTypes.length; c++) {
        row[c] = (c - 1 < cells.length) ? unescape(cells[c - 1]) : "";
      }
      rows.addElement(row);
    }
    return rows;
  }

  /** a value from rows of parts */
  public static String formatRows(Vector rows) {
    StringBuffer sb = new StringBuffer();
    for (int r = 0; r < rows.size(); r++) {
      String[] row = (String[]) rows.elementAt(r);
      if (r > 0) sb.append("\n");
      for (int c = 1; c < row.length; c++) {
        if (c > 1) sb.append("\t");
        sb.append(escape(row[c]));
      }
    }
    return sb.toString();
  }

  static String escape(String s) {
    if (s == null) return "";
    return s.replace("\\", "\\\\").replace("\t", "\\t").replace("\n", "\\n").replace("\r", "");
  }

  static String unescape(String s) {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c == '\\' && i + 1 < s.length()) {
        char n = s.charAt(++i);
        sb.append(n == 't' ? '\t' : n == 'n' ? '\n' : n);
      } else {
        sb.append(c);
      }
    }
    return sb.toString();
  }

  boolean rowHasData(String[] row) {
    for (int c = 1; c < row.length; c++) {
      if (mTypes[c] != BLANK_TYPE && checkForData(c, row[c])) return true;
    }
    return false;
  }

  /** the table of the field, read only: a heading row of titles, then the rows with data */
  public void customFormatting(Request req, BugStruct bs, boolean mandatory, boolean readonly, boolean newBug, boolean forFilter,
      Object val, int span, String fieldPrefix, UserProfile up, String bugInfo, WorkflowStruct wf, StringBuffer sb, StringBuffer sbTextOnly) {
    Vector rows = parseRows(val);
    Vector shown = new Vector();
    for (int r = 0; r < rows.size(); r++) {
      if (!ignoreEmptyRows() || rowHasData((String[]) rows.elementAt(r))) shown.addElement(rows.elementAt(r));
    }
    if (shown.isEmpty()) {
      sb.append(showEmpty());
      return;
    }
    sb.append("<tr id=\"customRow" + me.mId + "\">");
    if (showLabel()) sb.append("<td class='" + getFieldLabelClass(me.mId) + "'>" + getBaseFieldLabel() + "</td>");
    sb.append("<td class=in colspan=" + (showLabel() ? span : span + 1) + "><table class=customTable id=field" + me.mId + "><tr>");
    if (numberRows) sb.append("<th></th>");
    for (int c = 1; c < mTypes.length; c++) {
      if (mTypes[c] == BLANK_TYPE) continue;
      Object title = mTitles.get(Integer.valueOf(c));
      String width = getColumnWidth(req, c, "");
      sb.append("<th" + (width != null && width.length() > 0 ? " style='width:" + width + "'" : "") + ">"
        + ModifyBug.escapeHTML(title == null ? "" : title.toString(), req, false) + "</th>");
    }
    sb.append("</tr>");
    for (int r = 0; r < shown.size(); r++) {
      String[] row = (String[]) shown.elementAt(r);
      sb.append("<tr>");
      if (numberRows) sb.append("<td>" + numberRowPrefix + (r + 1) + "</td>");
      for (int c = 1; c < row.length; c++) {
        if (mTypes[c] == BLANK_TYPE) continue;
        sb.append("<td class=in>" + ModifyBug.escapeHTML(row[c], req, mTypes[c] == 3) + "</td>");
        Object title = mTitles.get(Integer.valueOf(c));
        sbTextOnly.append(title == null ? "" : title).append(": ").append(row[c]).append("\n");
      }
      sb.append("</tr>");
    }
    sb.append("</table></td></tr>");
  }

  /** the rows as "title: value" lines */
  public String customQuickFormat(Hashtable titles, Request req, Object val, UserProfile up) {
    Vector rows = parseRows(val);
    StringBuffer sb = new StringBuffer();
    for (int r = 0; r < rows.size(); r++) {
      String[] row = (String[]) rows.elementAt(r);
      if (!rowHasData(row)) continue;
      Enumeration e = new SortedEnumeration(titles.keys());
      while (e.hasMoreElements()) {
        Integer k = (Integer) e.nextElement();
        if (k.intValue() >= row.length || mTypes[k.intValue()] == BLANK_TYPE) continue;
        if (sb.length() > 0) sb.append("<br>");
        sb.append(ModifyBug.escapeHTML(titles.get(k).toString(), req, false)).append(": ").append(ModifyBug.escapeHTML(row[k.intValue()], req, false));
      }
    }
    return sb.toString();
  }

  public String customQuickFormat(Request req, Object val, UserProfile up) {
    return customQuickFormat(mTitles, req, val, up);
  }
}
