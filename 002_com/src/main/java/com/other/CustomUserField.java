package com.other;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A user field shown by its own class (UserField.mCustomClass): a subclass
 * names its parts in mTitles and its filter inputs in mFilterName
 * (setupTitles), and overrides the hooks it needs. The hooks here show the
 * stored value as a plain field.
 */
public class CustomUserField {
  public UserField me;
  public String mPrefix;
  /** part id -> title */
  public Hashtable mTitles = new Hashtable();
  /** part id -> the name of its filter inputs */
  public Hashtable mFilterName = new Hashtable();

  public CustomUserField(UserField uf, String prefix) {
    me = uf;
    mPrefix = prefix;
    setupTitles();
  }

  public void setupTitles() {
  }

  /** the label of the field */
  public String getNameTranslation(Request req, UserField uf) {
    return UserField.getNameTranslation(req, uf);
  }

  public String getNameTranslation(UserProfile up, boolean html) {
    String name = UserField.getNameTranslation(null, me);
    return html ? ModifyBug.escapeHTML(name, null, false) : name;
  }

  /** the row of the field on an item page: label and value cells into sb, the text into sbTextOnly */
  public void customFormatting(Request req, BugStruct bs, boolean mandatory, boolean readonly, boolean newBug, boolean forFilter,
      Object val, int span, String fieldPrefix, UserProfile up, String bugInfo, WorkflowStruct wf, StringBuffer sb, StringBuffer sbTextOnly) {
    String shown = customQuickFormat(req, val, up);
    sb.append("<td class=fitlabel>" + getNameTranslation(up, true) + ":</td><td class=in colspan=" + span + " id=field" + me.mId + ">"
      + shown + "</td>");
    sbTextOnly.append(getNameTranslation(up, false) + " : " + CheckMail.strip(shown) + "\n");
  }

  /** the filter inputs of the field */
  public void customForFilter(Request req, boolean readonly, boolean newBug, Object val, int span, String prefix, UserProfile up,
      String helpText, WorkflowStruct wf, StringBuffer sb, StringBuffer sbTextOnly) {
    sb.append("<tr id=\"customRow" + me.mId + "\"><td class=fitlabel>" + getNameTranslation(up, true) + ":</td>"
      + "<td class=input><input name=\"mCustomUF" + me.mId + "\" value=\"\"></td></tr>");
  }

  /** the value as HTML */
  public String customQuickFormat(Request req, Object val, UserProfile up) {
    return ModifyBug.escapeHTML(val == null ? "" : val.toString(), req, true);
  }

  /** a value of parts (a Hashtable part id -> value) as "title: value" lines, in part order */
  public String customQuickFormat(Hashtable titles, Request req, Object val, UserProfile up) {
    if (!(val instanceof Hashtable)) return customQuickFormatDefault(req, val);
    Hashtable h = (Hashtable) val;
    StringBuffer sb = new StringBuffer();
    Enumeration e = new SortedEnumeration(titles.keys());
    while (e.hasMoreElements()) {
      Object k = e.nextElement();
      if (h.get(k) == null) continue;
      if (sb.length() > 0) sb.append("<br>");
      sb.append(ModifyBug.escapeHTML(titles.get(k).toString(), req, false)).append(": ").append(ModifyBug.escapeHTML(h.get(k).toString(), req, false));
    }
    return sb.toString();
  }

  String customQuickFormatDefault(Request req, Object val) {
    return ModifyBug.escapeHTML(val == null ? "" : val.toString(), req, true);
  }

  public String customColumnHeading(UserProfile up, int column) {
    return getNameTranslation(up, true);
  }

  public String customColumnValue(Request req, Object val, int id, BugStruct bs) {
    return (val == null) ? "" : val.toString();
  }

  public String customMenuSpan(Request req, BugStruct bs) {
    return "";
  }

  /** the item passes the field's part of a filter */
  public boolean customBugPass(Request req, Object val, FilterStruct fs, BugStruct bs) {
    return true;
  }

  /** order of two items by the field; dir is 1 or -1 */
  public int customCompare(BugStruct a, BugStruct b, double dir) {
    String va = customColumnValue(null, a.getUserField(me.mId), me.mId, a);
    String vb = customColumnValue(null, b.getUserField(me.mId), me.mId, b);
    return (int) (dir * va.compareTo(vb));
  }

  public void customSetUserFieldOps(Request req, FilterStruct fs) {
  }

  public void customSetupFilterValues(Request req, FilterStruct fs, UserProfile up) {
  }

  public int getColorCodeType() {
    return 0;
  }

  public boolean isCalculatedField() {
    return false;
  }

  /** the value an import gives the field: the request value under the field's name */
  public String customGetImportValue(Request req, BugStruct bs, BugEntry be) {
    Object o = req.mCurrent.get(me.mName);
    return (o == null) ? null : o.toString();
  }

  /**
   * A number against the filter held in cusHash under key: key_Op (1 &lt;,
   * 2 &lt;=, 3 =, 4 &gt;=, 5 &gt;, 6 !=, as RestApiGetBugList.symbolToInt) with the value under key, and
   * optionally key_AndOr (1 and, 2 or) with a second test key_2Op, key_2.
   * True when the filter has no value.
   */
  public static boolean checkComplexNum(Hashtable cusHash, String key, Double d) {
    if (cusHash == null || cusHash.get(key) == null || cusHash.get(key).toString().length() == 0) return true;
    boolean first = test(cusHash.get(key + "_Op"), cusHash.get(key), d);
    Object second = cusHash.get(key + "_2");
    if (second == null || second.toString().length() == 0) return first;
    boolean two = test(cusHash.get(key + "_2Op"), second, d);
    return "2".equals(String.valueOf(cusHash.get(key + "_AndOr"))) ? (first || two) : (first && two);
  }

  static boolean test(Object op, Object value, Double d) {
    double v;
    try {
      v = Double.parseDouble(value.toString().trim());
    } catch (NumberFormatException nfe) {
      return true;
    }
    double x = (d == null) ? 0 : d.doubleValue();
    switch (op == null ? 3 : Integer.parseInt(op.toString().trim())) {
      case 1: return x < v;
      case 2: return x <= v;
      case 4: return x >= v;
      case 5: return x > v;
      case 6: return x != v;
      default: return x == v;
    }
  }
}
