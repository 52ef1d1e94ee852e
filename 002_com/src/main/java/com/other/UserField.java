package com.other;

import com.google.gson.Gson;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * A user field of a track: its id, name, type (1 text, 2 list, 3 text box,
 * 9 link to an item of another track, 11 formula...) and display settings.
 * The track's fields.cfg maps the field's name to its settings as JSON. A
 * field with mCustomClass is shown by that CustomUserField class.
 */
public class UserField {
  public int mContextId;
  public int mId = -1;
  public int mType = 1;
  public String mName = "";
  public String mLabel = null;
  public Object mHint = null;
  public int mLabelSpan = 0;
  public boolean mLabelWrap = false;
  public boolean mAddBlank = false;
  public boolean mAddHint = false;
  public boolean mAlphabetical = false;
  public boolean mCommentField = false;
  public boolean mCommentFieldHistory = false;
  public boolean mCumulative = false;
  public boolean mCurrency = false;
  public boolean mDefaultAsRtf = false;
  public boolean mFullLine = false;
  public boolean mHistory = false;
  public boolean mListCheckGroup = false;
  public int mListCheckRows = 0;
  public boolean mMultiSelect = false;
  public boolean mRightAlign = false;
  public boolean mTranslated = false;
  public DropdownHashtable mList = null;
  public String mCustomClass = null;
  public String mCustomClassFormula = "";
  public Object mOtherTrack = null;
  public Object mOtherTrackField = null;

  CustomUserField mCuf = null;

  public UserField(int contextId) {
    mContextId = contextId;
  }

  /** the CustomUserField of mCustomClass (made once, by its constructor taking the UserField), null when there is none */
  public CustomUserField getCustomUserField() {
    if (mCuf == null && mCustomClass != null && mCustomClass.length() > 0) {
      try {
        mCuf = (CustomUserField) Class.forName(mCustomClass).getConstructor(UserField.class).newInstance(this);
      } catch (Exception ex) {
        ExceptionHandler.handleException(ex);
      }
    }
    return mCuf;
  }

  /** the custom class is made again when next needed (after its settings changed) */
  public void mCufReset() {
    mCuf = null;
  }

  /** the value of the field in an item's row: the custom class's, else the stored value */
  public String customColumnValue(Request req, Object val, int id, BugStruct bs) {
    if (val == null && bs != null) val = bs.getUserField(mId);
    CustomUserField cuf = getCustomUserField();
    if (cuf != null) return cuf.customColumnValue(req, val, id, bs);
    return (val == null) ? "" : val.toString();
  }

  /** the label shown for the field: its label, else its name */
  public static String getNameTranslation(Request req, UserField uf) {
    return (uf.mLabel != null && uf.mLabel.length() > 0) ? uf.mLabel : uf.mName;
  }

  /** the values the field had through the item's history: who, when and the value */
  public String getDiscussion(Object unused, UserProfile up, BugStruct bs) {
    SimpleDateFormat sdf = ModifyBug.getShortDateTimeFormat(up);
    StringBuffer sb = new StringBuffer();
    for (int i = bs.mBugHistory.size() - 1; i >= 0; i--) {
      BugEntry be = (BugEntry) bs.mBugHistory.elementAt(i);
      Object v = be.mUserFields.get(Integer.valueOf(mId));
      if (v == null || v.toString().length() == 0) continue;
      sb.append(be.mWho).append(" ").append(be.mWhen == null ? "" : sdf.format(be.mWhen)).append(": ").append(v).append("\n");
    }
    return sb.toString();
  }

  /** the operator choice of a number filter: name_Op with 1 &lt;, 2 &lt;=, 3 =, 4 &gt;=, 5 &gt;, 6 != */
  public static String getFilterOps(String name) {
    String[] ops = { "&lt;", "&lt;=", "=", "&gt;=", "&gt;", "!=" };
    StringBuffer sb = new StringBuffer("<select name=\"" + name + "_Op\">");
    for (int i = 0; i < ops.length; i++) {
      sb.append("<option value=\"" + (i + 1) + "\">" + ops[i] + "</option>");
    }
    return sb.append("</select>").toString();
  }

  /** an amount in millions as shown in summaries: 2.5 gives 2.50M */
  public static String formatMillions(Request req, String millions) {
    try {
      return new DecimalFormat("#,##0.00").format(new BigDecimal(millions)) + "M";
    } catch (Exception ex) {
      return millions;
    }
  }

  /** an amount typed with a currency sign and grouping marks ($1,234.50) as a number */
  public static Number parseCurrencyValue(Request req, String value) {
    String s = Util.convertNumberFromLocale(value.trim());
    StringBuffer sb = new StringBuffer();
    boolean negative = s.startsWith("(") && s.endsWith(")");
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (Character.isDigit(c) || c == '.' || c == '-') sb.append(c);
    }
    if (sb.length() == 0) throw new NumberFormatException("Not an amount: " + value);
    double d = Double.parseDouble(sb.toString());
    return Double.valueOf(negative ? -d : d);
  }

  /**
   * The items of the linked track (mOtherTrack) to pick from: the headers
   * (id, subject) under relatedHeadersN and one row per item under
   * relatedRowsN; the selected ids (blank separated) are marked.
   */
  public void getParentChildTrackTable(Request req, BugStruct bs, String selected, boolean readonly, int contextId, boolean all) {
    if (mOtherTrack == null) return;
    int other;
    try {
      other = Integer.parseInt(mOtherTrack.toString().trim());
    } catch (NumberFormatException nfe) {
      return;
    }
    if (ContextManager.getInstance().getContext(other) == null) return;
    Vector sel = Util.string2Vector(selected == null ? "" : selected, " ,");
    Vector headers = new Vector();
    headers.addElement("Id");
    headers.addElement(HttpHandler.subst("<SUB sColumnSubject>", req, null));
    Vector rows = new Vector();
    Enumeration e = new SortedEnumeration(ContextManager.getBugManager(other).getBugList().keys());
    while (e.hasMoreElements()) {
      BugStruct obs = ContextManager.getBugManager(other).getBugFromBugTable((Long) e.nextElement());
      boolean picked = sel.contains("" + obs.mId);
      if (!all && !picked) continue;
      Hashtable row = new Hashtable();
      row.put("id", "" + obs.mId);
      row.put("subject", obs.mSubject);
      row.put("selected", picked ? "1" : "0");
      rows.addElement(row);
    }
    req.mCurrent.put("relatedHeaders" + mId, headers);
    req.mCurrent.put("relatedRows" + mId, rows);
  }

  /**
   * The rows of the user fields of an item page, in id order; each row is
   * also put under customFieldN for a field order that places it.
   */
  public static Object getCustomRows(boolean newBug, Request req, BugStruct bs, boolean readonly, boolean forFilter, boolean bulk,
      boolean massUpdate, UserProfile up, boolean email, WorkflowStruct wf) {
    BugManager bm = ContextManager.getBugManager(req);
    ConfigInfo ci = ContextManager.getConfigInfo(req);
    Hashtable fieldControl = ci.getHashtable(ConfigInfo.FIELDCONTROL);
    Vector groups = bm.getGroups((Vector) req.mLongTerm.get("group"));
    int span = BugManager.getExtraSpan(req);
    StringBuffer all = new StringBuffer();
    StringBuffer allText = new StringBuffer();
    Enumeration e = new SortedEnumeration(bm.getFieldTable().keys());
    while (e.hasMoreElements()) {
      UserField uf = (UserField) bm.getFieldTable().get(e.nextElement());
      int column = uf.mId + MainMenu.USERFIELD_OFFSET;
      req.mCurrent.remove("customField" + uf.mId);
      if (AdminFieldControl.HIDDEN.equals(NewBug.controlVal(req, column, groups, fieldControl, wf, newBug))) continue;
      Object val = (bs == null) ? null : bs.getUserField(uf.mId);
      StringBuffer sb = new StringBuffer();
      StringBuffer text = new StringBuffer();
      CustomUserField cuf = uf.getCustomUserField();
      if (!readonly && !forFilter && (cuf == null || !cuf.isCalculatedField())) {
        sb.append("<td class=fitlabel><label for=field").append(uf.mId).append(">").append(ModifyBug.escapeHTML(getNameTranslation(req, uf), req, false))
          .append("</label>:</td><td class=input colspan=").append(span).append(">").append(uf.getInput(req, val)).append("</td>");
      } else if (cuf != null) {
        cuf.customFormatting(req, bs, false, readonly, newBug, forFilter, val, span, "field", up, "", wf, sb, text);
      } else {
        String shown = (val == null) ? "" : val.toString();
        if (uf.mCurrency && shown.length() > 0) {
          try {
            shown = new DecimalFormat("#,##0.00").format(parseCurrencyValue(req, shown));
          } catch (NumberFormatException nfe) { }
        }
        sb.append("<td class=fitlabel>").append(ModifyBug.escapeHTML(getNameTranslation(req, uf), req, false)).append(":</td>")
          .append("<td class=in colspan=").append(span).append(" id=field").append(uf.mId).append(">")
          .append(ModifyBug.escapeHTML(shown, req, uf.mType == 3, uf.mType == 3)).append("</td>");
        text.append(getNameTranslation(req, uf)).append(" : ").append(shown).append("\n");
      }
      String row = sb.toString().trim();
      if (row.length() == 0) continue;
      if (!row.startsWith("<tr")) row = "<tr id=\"customRow" + uf.mId + "\">" + row + "</tr>";
      req.mCurrent.put("customField" + uf.mId, row);
      all.append(row).append("\n");
      allText.append(text);
    }
    req.mCurrent.put("textOnlyCustomFields", allText.toString());
    return all.toString();
  }

  /**
   * The input of the field in an item form, named fieldN: a choice of its
   * list (or of the names of a likelihood or impact, kept as their number),
   * a text box for text and table fields, else a line.
   */
  public String getInput(Request req, Object val) {
    String v = ModifyBug.escapeHTML(val == null ? "" : val.toString(), req, false);
    String name = "field" + mId;
    String[] names = null;
    if ("com.other.riskmgr.LikelihoodSelectCustomUserField".equals(mCustomClass)) names = com.other.riskmgr.LikelihoodSelectCustomUserField.options;
    if ("com.other.riskmgr.ImpactSelectCustomUserField".equals(mCustomClass)) names = com.other.riskmgr.ImpactSelectCustomUserField.options;
    Vector values = new Vector();
    Vector labels = new Vector();
    for (int i = 1; names != null && i < names.length; i++) {
      values.addElement("" + i);
      labels.addElement(names[i]);
    }
    for (Enumeration e = (mList == null || names != null) ? null : mList.getList(null); e != null && e.hasMoreElements(); ) {
      String item = ModifyBug.escapeHTML(e.nextElement().toString(), req, false);
      values.addElement(item);
      labels.addElement(item);
    }
    if (!values.isEmpty()) {
      StringBuffer sb = new StringBuffer("<select name=" + name + " id=" + name + "><option value=\"\"></option>");
      for (int i = 0; i < values.size(); i++) {
        sb.append("<option value=\"" + values.elementAt(i) + "\"" + (values.elementAt(i).equals(v) ? " selected" : "") + ">" + labels.elementAt(i) + "</option>");
      }
      return sb.append("</select>").toString();
    }
    if (mType == 3 || getCustomUserField() instanceof BaseCustomUserField) {
      return "<textarea class=fullLine name=" + name + " id=" + name + " rows=4 cols=60>" + v + "</textarea>";
    }
    return "<input class=formInput name=" + name + " id=" + name + " value=\"" + v + "\">";
  }

  // --- the settings kept in fields.cfg

  String toConfigString() {
    Map m = new LinkedHashMap();
    m.put("id", mId);
    m.put("type", mType);
    if (mLabel != null) m.put("label", mLabel);
    if (mHint != null) m.put("hint", mHint.toString());
    m.put("labelSpan", mLabelSpan);
    m.put("addBlank", mAddBlank);
    m.put("alphabetical", mAlphabetical);
    m.put("currency", mCurrency);
    m.put("defaultAsRtf", mDefaultAsRtf);
    m.put("fullLine", mFullLine);
    m.put("history", mHistory);
    m.put("commentField", mCommentField);
    m.put("listCheckGroup", mListCheckGroup);
    m.put("listCheckRows", mListCheckRows);
    m.put("multiSelect", mMultiSelect);
    m.put("translated", mTranslated);
    if (mList != null) m.put("list", java.util.Collections.list(mList.getList(null)));
    if (mCustomClass != null) m.put("customClass", mCustomClass);
    if (mCustomClassFormula != null) m.put("customClassFormula", mCustomClassFormula);
    if (mOtherTrack != null) m.put("otherTrack", mOtherTrack.toString());
    if (mOtherTrackField != null) m.put("otherTrackField", mOtherTrackField.toString());
    return new Gson().toJson(m);
  }

  static UserField fromConfigString(int contextId, String name, String json) {
    try {
      Map m = new Gson().fromJson(json, Map.class);
      UserField uf = new UserField(contextId);
      uf.mName = name;
      uf.mId = ((Number) m.get("id")).intValue();
      uf.mType = num(m, "type", 1);
      uf.mLabel = (String) m.get("label");
      uf.mHint = m.get("hint");
      uf.mLabelSpan = num(m, "labelSpan", 0);
      uf.mAddBlank = Boolean.TRUE.equals(m.get("addBlank"));
      uf.mAlphabetical = Boolean.TRUE.equals(m.get("alphabetical"));
      uf.mCurrency = Boolean.TRUE.equals(m.get("currency"));
      uf.mDefaultAsRtf = Boolean.TRUE.equals(m.get("defaultAsRtf"));
      uf.mFullLine = Boolean.TRUE.equals(m.get("fullLine"));
      uf.mHistory = Boolean.TRUE.equals(m.get("history"));
      uf.mCommentField = Boolean.TRUE.equals(m.get("commentField"));
      uf.mListCheckGroup = Boolean.TRUE.equals(m.get("listCheckGroup"));
      uf.mListCheckRows = num(m, "listCheckRows", 0);
      uf.mMultiSelect = Boolean.TRUE.equals(m.get("multiSelect"));
      uf.mTranslated = Boolean.TRUE.equals(m.get("translated"));
      if (m.get("list") != null) {
        uf.mList = new DropdownHashtable();
        uf.mList.setSortOrder(uf.mAlphabetical ? DropdownHashtable.KEY : DropdownHashtable.LOAD);
        List l = (List) m.get("list");
        for (int i = 0; i < l.size(); i++) uf.mList.put(l.get(i).toString(), l.get(i).toString());
      }
      uf.mCustomClass = (String) m.get("customClass");
      uf.mCustomClassFormula = m.get("customClassFormula") == null ? "" : m.get("customClassFormula").toString();
      uf.mOtherTrack = m.get("otherTrack");
      uf.mOtherTrackField = m.get("otherTrackField");
      return uf;
    } catch (Exception ex) {
      ExceptionHandler.addMessage("Bad settings of field " + name + ": " + ex);
      return null;
    }
  }

  static int num(Map m, String key, int def) {
    Object o = m.get(key);
    return (o instanceof Number) ? ((Number) o).intValue() : def;
  }
}
