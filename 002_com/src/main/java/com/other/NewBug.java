package com.other;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Creating items: the page of a new item's form, posted to SubmitBug.
 */
public class NewBug implements Action {

  public void process(Request req) {
    SwitchContext.switchContext(req);
    if (!canCreate(req)) {
      req.mCurrent.put("page", "com.other.error");
      req.mCurrent.put("errorMessage", "<SUB sErrorNoPermission>");
      return;
    }
    BugStruct bs = new BugStruct(ContextManager.getContextId(req));
    bs.mCurrentStatus = HttpHandler.subst("<SUB sDefaultStatus>", req, null);
    populateForm(req, bs);
  }

  /**
   * The inputs of the item form (NewBug, ModifyBug) filled from bs: subject,
   * status and priority under builtinN, the user fields under customFields,
   * the file inputs under ATTACHMENTINPUTS.
   */
  static void populateForm(Request req, BugStruct bs) {
    BugManager bm = ContextManager.getBugManager(req);
    ConfigInfo ci = ContextManager.getConfigInfo(req);
    Hashtable fieldControl = ci.getHashtable(ConfigInfo.FIELDCONTROL);
    Vector groups = bm.getGroups((Vector) req.mLongTerm.get("group"));
    WorkflowStruct wf = WorkflowStruct.matchWf(req, bs, null);
    builtinFieldInput(req, MainMenu.SUBJECT, "sColumnSubject", "mSubject",
      "<input class=formInput name=mSubject id=mSubject value=\"" + ModifyBug.escapeHTML(bs.mSubject, req, false) + "\">", groups, fieldControl, wf);
    Vector flow = ModifyBug.getFlowSet(bs.mCurrentStatus, wf, null);
    if (!flow.contains(bs.mCurrentStatus)) flow.insertElementAt(bs.mCurrentStatus, 0);
    StringBuffer status = new StringBuffer("<select name=mCurrentStatus id=mCurrentStatus>");
    for (int i = 0; i < flow.size(); i++) {
      String st = ModifyBug.escapeHTML(flow.elementAt(i), req, false);
      status.append("<option value=\"" + st + "\"" + (flow.elementAt(i).equals(bs.mCurrentStatus) ? " selected" : "") + ">" + st + "</option>");
    }
    builtinFieldInput(req, MainMenu.STATUS, "sColumnStatus", "mCurrentStatus", status + "</select>", groups, fieldControl, wf);
    String pri = ci.getDropdown(req, "pri", "" + bs.mPriority);
    builtinFieldInput(req, MainMenu.PRIORITY, "sColumnPriority", "mPriority", pri.length() > 0 ? "<select name=mPriority id=mPriority>" + pri + "</select>"
      : "<input class=formInput name=mPriority id=mPriority value=\"" + bs.mPriority + "\">", groups, fieldControl, wf);
    UserProfile up = (UserProfile) req.mLongTerm.get("userProfile");
    req.mCurrent.put("customFields", UserField.getCustomRows(bs.mId < 0, req, bs, false, false, false, false, up, false, wf));
    req.mCurrent.put("ATTACHMENTINPUTS", ModifyBug.getAttachmentInputs(bm, bs.mId, ModifyBug.getAttachmentPrompts(req, ContextManager.getGlobalProperties(req)), req));
  }

  /** the input row of a built-in field under builtinN; nothing when the field is hidden for the user's groups or switched off */
  static void builtinFieldInput(Request req, Integer field, String label, String name, String input, Vector groups, Hashtable fieldControl, WorkflowStruct wf) {
    req.mCurrent.remove("builtin" + field);
    if (AdminFieldControl.HIDDEN.equals(controlVal(req, field, groups, fieldControl, wf, true))) return;
    if (AdminFieldOrder.defaultFieldDisabled(ContextManager.getGlobalProperties(req), field)) return;
    String str = "<tr>" + getLabel(req, name, label, false, false, false, null);
    if (isLabelAbove(req, null)) str += "</tr><tr>";
    req.mCurrent.put("builtin" + field, str + "<td class=input colspan=" + BugManager.getExtraSpan(req) + ">" + input + "</td></tr>");
  }

  /**
   * The field control of a field for the user's groups: fieldcontrol.cfg maps
   * "field.group" to a control (such as hidden); the control of the first group
   * that has one, else that of "field", else null.
   */
  public static String controlVal(Request req, int field, Vector groups, Hashtable fieldControl, WorkflowStruct wf, boolean newBug) {
    if (groups != null) {
      Enumeration e = groups.elements();
      while (e.hasMoreElements()) {
        Group g = (Group) e.nextElement();
        Object val = fieldControl.get(field + "." + g.mGroupName);
        if (val != null) return val.toString();
      }
    }
    Object val = fieldControl.get("" + field);
    return (val == null) ? null : val.toString();
  }

  public static String controlVal(Request req, Integer field, Vector groups, Hashtable fieldControl, WorkflowStruct wf, boolean newBug) {
    return controlVal(req, field.intValue(), groups, fieldControl, wf, newBug);
  }

  /** the user may create items in the track: not read only, and a group of the user may */
  public static boolean canCreate(Request req) {
    Vector groupNames = (Vector) req.mLongTerm.get("group");
    return !MainMenu.isReadOnly(req) && SkinManager.getInstance().canCreate(groupNames, ContextManager.getContextId(req))
      && Group.groupsCanCreateNewIssues(req, groupNames);
  }

  /** labels above their values (the labelsAbove property) rather than beside them */
  public static boolean isLabelAbove(Request req, Object unused) {
    return ContextManager.getGlobalProperties(req).get("labelsAbove") != null;
  }

  public static void builtinFieldReadOnly(BugStruct bs, Request req, Object field, String label, String valueKey, Hashtable fieldControl, WorkflowStruct wf) {
    builtinFieldReadOnly(bs, req, field, label, valueKey, "", 1, fieldControl, wf, null);
  }

  public static void builtinFieldReadOnly(BugStruct bs, Request req, Object field, String label, String valueKey, String suffix, Hashtable fieldControl, WorkflowStruct wf) {
    builtinFieldReadOnly(bs, req, field, label, valueKey, suffix, 1, fieldControl, wf, null);
  }

  public static void builtinFieldReadOnly(BugStruct bs, Request req, Object field, String label, String valueKey, String suffix, int cols, Hashtable fieldControl, WorkflowStruct wf) {
    builtinFieldReadOnly(bs, req, field, label, valueKey, suffix, cols, fieldControl, wf, null);
  }

  /**
   * Puts the read-only row of a built-in field under builtinN (and its text
   * under textOnlyBuiltinN): the label, then the value kept under valueKey
   * followed by suffix. Nothing when the field is hidden for the user's groups
   * or switched off.
   */
  public static void builtinFieldReadOnly(BugStruct bs, Request req, Object field, String label, String valueKey, String suffix, int cols, Hashtable fieldControl, WorkflowStruct wf, String page) {
    int id = Integer.parseInt(field.toString());
    req.mCurrent.remove("builtin" + id);
    Vector groups = ContextManager.getBugManager(req).getGroups((Vector) req.mLongTerm.get("group"));
    if (AdminFieldControl.HIDDEN.equals(controlVal(req, id, groups, fieldControl, wf, false))) return;
    if (AdminFieldOrder.defaultFieldDisabled(ContextManager.getGlobalProperties(req), Integer.valueOf(id))) return;
    String str = "<tr>" + getLabel(req, valueKey, label, false, false, false, null);
    if (isLabelAbove(req, null)) str += "</tr><tr>";
    str += "<td class=in colspan=" + cols + " id=\"val" + id + "\"><SUB " + valueKey + ">" + (suffix == null ? "" : suffix) + "</td></tr>";
    req.mCurrent.put("builtin" + id, str);
    req.mCurrent.put("textOnlyBuiltin" + id, "<SUB " + label + "> : <SUB " + valueKey + ">\n");
  }

  /** the label cell of a field; tfFormat names the text format links put after it */
  public static String getLabel(Request req, String name, String label, boolean top, boolean mandatory, boolean hint, String tfFormat) {
    String str = "<td class='fitlabel" + (top ? " aligntop" : "") + "'><label for=\"" + name + "\"><SUB " + label + "></label>"
      + (mandatory ? "*" : "") + ":";
    if (tfFormat != null) str += "<br><SUB " + tfFormat + ">";
    return str + "</td>";
  }

  /** text shown read only in a box of the given style */
  public static Object getTextAreaReadOnly(Request req, String text, String style) {
    return "<td class=in colspan=" + BugManager.getExtraSpan(req) + "><DIV class=\"fullLine rounded-corners rounded-corners-padding\" style=\""
      + style + "\">" + text + "</DIV></td></tr>";
  }

  /**
   * The notify list input of a form: suffix tells the inputs of each form apart
   * (mNotifyList_RS...); the users of the track to pick from.
   */
  public static String getNotifyList(Request req, String value, String label, String suffix) {
    Object current = req.mCurrent.get("notifyUserList");
    StringBuffer options = new StringBuffer();
    java.util.Enumeration e = new SortedEnumeration(ContextManager.getBugManager(req).getUserProfileList().keys());
    while (e.hasMoreElements()) {
      String login = (String) e.nextElement();
      options.append("<option value=\"").append(ModifyBug.escapeHTML(login, req, false)).append("\">")
        .append(ModifyBug.escapeHTML(UserProfile.getTagString(login, ContextManager.getContextId(req)), req, false)).append("</option>");
    }
    return "<tr><td class=fitlabel>" + label + "</td><td class=input colspan=" + BugManager.getExtraSpan(req) + ">"
      + "<input class=formInput name=\"mNotifyList" + suffix + "\" id=\"mNotifyList" + suffix + "\" value=\""
      + ModifyBug.escapeHTML(current == null ? value : current.toString(), req, false) + "\">"
      + "<select onchange=\"this.form.mNotifyList" + suffix + ".value += (this.form.mNotifyList" + suffix + ".value==''?'':',') + this.value;\">"
      + "<option value=\"\"></option>" + options + "</select></td></tr>";
  }

  /** a description for a page: the part meant only for notifications (after the notificationSeparator property) dropped */
  public static String separateTextForNotifications(Request req, String text) {
    String sep = ContextManager.getGlobalProperties(req).getProperty("notificationSeparator");
    if (text == null || sep == null || sep.length() == 0 || req.mCurrent.get("populatingNotification") != null) return text;
    int i = text.indexOf(sep);
    return (i < 0) ? text : text.substring(0, i);
  }

  /** no sub tab of the item page is selected */
  public static void setUnselectAllSubtabs(Request req) {
    req.mCurrent.put("SUBTABSELECTED", "");
  }
}
