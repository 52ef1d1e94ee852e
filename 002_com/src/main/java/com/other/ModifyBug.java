package com.other;

import java.text.SimpleDateFormat;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The page of an item's edit form, posted to SubmitBug, and the formatting
 * used by the item pages.
 */
public class ModifyBug implements Action {

  public void process(Request req) {
    BugStruct bs = getBug(req, true);
    if (bs == null) return;
    String bugId = req.getAttribute("bugId").trim();
    UserProfile up = (UserProfile) req.mLongTerm.get("userProfile");
    HttpHandler.populateObject(req.mCurrent, "bs.", bs, up);
    tweakBug(req, "bs.", bs);
    req.mCurrent.put("bs.mSubject", escapeHTML(bs.mSubject, req, false));
    NewBug.populateForm(req, bs);
    Hashtable fieldControl = ContextManager.getConfigInfo(req).getHashtable(ConfigInfo.FIELDCONTROL);
    req.mCurrent.put("bugHistory", bugHistoryTable(req, bs, null, fieldControl, WorkflowStruct.matchWf(req, bs, null), up));
    req.mCurrent.put("ATTACHTABLE", getAttachTable(req, bugId, bs.mContextId, true, false, up));
  }

  /** the item of the request (bugId) when the user may see it, and change it when change; else null, with the error page set */
  static BugStruct getBug(Request req, boolean change) {
    SwitchContext.switchContext(req);
    BugStruct bs = null;
    try {
      bs = ContextManager.getBugManager(req).getFullBug(Long.parseLong(req.getAttribute("bugId").trim()));
    } catch (Exception ex) {
      req.mCurrent.put("errorMessage", "<SUB sErrorCannotFindBug>: " + escapeHTML(req.getAttribute("bugId"), req, false));
    }
    if (bs != null && ((change && MainMenu.isReadOnly(req)) || !canView(req, bs))) {
      bs = null;
      req.mCurrent.put("errorMessage", "<SUB sErrorNoPermission>");
    }
    if (bs == null) req.mCurrent.put("page", "com.other.error");
    return bs;
  }

  /** the checks of ViewBug let the user see the item: the session's security filters and the grouping's projects */
  public static boolean canView(Request req, BugStruct bs) {
    Vector secFilters = (Vector) req.mLongTerm.get("SECFILTER");
    return (secFilters == null || FilterStruct.checkSecurityBypass(req, bs) || FilterStruct.bugPassesFilters(secFilters, bs, req))
      && CardiganGroupings.checkCardiganPermissions(req, bs);
  }

  /** date and time in the user's short format (the dateTimeFormat property, else MM/dd/yyyy HH:mm) */
  public static SimpleDateFormat getShortDateTimeFormat(UserProfile up) {
    String fmt = "MM/dd/yyyy HH:mm";
    int context = (up == null) ? 0 : up.mContextId;
    String p = ContextManager.getGlobalProperties(context).getProperty("dateTimeFormat");
    if (p != null && p.length() > 0) fmt = p;
    return Util.getSimpleDateFormat(fmt);
  }

  /** text made safe inside a JavaScript string */
  public static Object escapeForJavascript(String in) {
    if (in == null) return "";
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < in.length(); i++) {
      char c = in.charAt(i);
      switch (c) {
        case '\\': sb.append("\\\\"); break;
        case '"': sb.append("\\\""); break;
        case '\'': sb.append("\\'"); break;
        case '\n': sb.append("\\n"); break;
        case '\r': break;
        case '<': sb.append("\\x3C"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  /** text shown as HTML: markup characters escaped; with newlines, line breaks become &lt;br&gt; */
  public static String escapeHTML(String in, Request req, boolean newlines) {
    if (in == null) return "";
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < in.length(); i++) {
      char c = in.charAt(i);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\r': break;
        case '\n': sb.append(newlines ? "<br>\n" : "\n"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  /** a description as stored: line ends made \n, trailing white space removed */
  public static String fixDescription(String in) {
    if (in == null) return "";
    String s = Util.replaceString(in, "\r\n", "\n");
    s = Util.replaceString(s, "\r", "\n");
    int end = s.length();
    while (end > 0 && Character.isWhitespace(s.charAt(end - 1))) end--;
    return s.substring(0, end);
  }

  /** the date in the user's short format (the dateFormat property, else MM/dd/yyyy) */
  public static SimpleDateFormat getShortDateFormat(UserProfile up) {
    int context = (up == null) ? 0 : up.mContextId;
    return Util.getSimpleDateFormat(ContextManager.getGlobalProperties(context).getProperty("dateFormat", "MM/dd/yyyy"));
  }

  /** the format dates are typed in: the short date format, with time when withTime */
  public static SimpleDateFormat getDateFormatInput(UserProfile up, boolean withTime) {
    return withTime ? getShortDateTimeFormat(up) : getShortDateFormat(up);
  }

  public static SimpleDateFormat getDateFormatInput(UserProfile up) {
    return getDateFormatInput(up, false);
  }

  public static String escapeHTML(Object in, Request req, boolean newlines) {
    return escapeHTML(in == null ? null : in.toString(), req, newlines);
  }

  /** as escapeHTML; with keepHtml, a description written in the rich text editor (it starts with its marker) is kept as HTML */
  public static String escapeHTML(Object in, Request req, boolean newlines, boolean keepHtml) {
    String s = (in == null) ? "" : in.toString();
    if (keepHtml && s.startsWith(HtmlDescription.RTF_SHORT)) {
      return XSSFilter.stripXSS(s);
    }
    return escapeHTML(s, req, newlines);
  }

  /** ampersands and double quotes escaped, as a value in a form field's value="..." needs */
  public static Object fixQuotes(String in) {
    return (in == null) ? "" : Util.replaceString(Util.replaceString(in, "&", "&amp;"), "\"", "&quot;");
  }

  /** the id of the item whose project id (prefix + number + suffix) is uniqueId; uniqueId itself when none has it */
  public static String getIdByUniqueId(String uniqueId, int contextId) {
    if (uniqueId == null) return null;
    java.util.Enumeration e = ContextManager.getBugManager(contextId).getBugList().elements();
    while (e.hasMoreElements()) {
      BugStruct bs = (BugStruct) e.nextElement();
      if (uniqueId.equals(bs.mUniqueProjectId) || uniqueId.equals(Project.getUniqueProjectId(bs))) return "" + bs.mId;
    }
    return uniqueId;
  }

  /** values of the page's bs.* keys made ready to show: the project id and the priority's name */
  public static void tweakBug(Request req, String prefix, BugStruct bs) {
    String unique = Project.getUniqueProjectId(bs);
    bs.mUniqueProjectId = unique;
    req.mCurrent.put(prefix + "mUniqueProjectId", unique);
    Object pri = ContextManager.getConfigInfo(req).getHashtable(ConfigInfo.PRIORITY).get("name" + bs.mPriority);
    if (pri != null) req.mCurrent.put(prefix + "mPriority", pri.toString());
    req.mCurrent.put(prefix + "mParent", bs.mParent > 0 ? "<a href=\"<SUB URLADD>&page=com.other.ViewBug&bugId=" + bs.mParent + "\">" + bs.mParent + "</a>" : "");
  }

  /** descriptions show attachments embedded as [attach:N] as links */
  public static String addEmbeddedAttachments(Request req, String desc) {
    if (desc == null) return "";
    java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\[attach:(\\d+)\\]").matcher(desc);
    StringBuffer sb = new StringBuffer();
    while (m.find()) {
      m.appendReplacement(sb, java.util.regex.Matcher.quoteReplacement(getAttachText(m.group(1), ContextManager.getContextId(req), false)));
    }
    m.appendTail(sb);
    return sb.toString();
  }

  /** the link that downloads an attachment */
  public static String getAttachText(String attachmentId, int contextId, boolean anonymous) {
    int id;
    try {
      id = Integer.parseInt(attachmentId.trim());
    } catch (NumberFormatException nfe) {
      return "";
    }
    AttachmentDescriptor ad = ContextManager.getBugManager(contextId).getAttachmentById(id);
    if (ad == null) return "";
    return "<a href=\"<SUB URLADDWITHOUTCONTEXT>&page=com.other.GetAttachment&CONTEXT=" + contextId + "&attachmentId=" + id + "\">"
      + escapeHTML(ad.mOriginalFilename, null, false) + "</a>";
  }

  /** the table of an item's attachments: name, size, date */
  public static String getAttachTable(Request req, String bugId, int contextId, boolean edit, boolean anonymous, UserProfile up) {
    Vector v;
    try {
      v = ContextManager.getBugManager(contextId).getAttachments(Long.parseLong(bugId.trim()));
    } catch (NumberFormatException nfe) {
      return "";
    }
    if (v.size() == 0) return "";
    SimpleDateFormat sdf = getShortDateTimeFormat(up);
    StringBuffer sb = new StringBuffer("<table class=attachments><tr><th><SUB sColumnAttachments></th><th><SUB sSize></th><th><SUB sDate></th></tr>");
    StringBuffer text = new StringBuffer();
    for (int i = 0; i < v.size(); i++) {
      AttachmentDescriptor ad = (AttachmentDescriptor) v.elementAt(i);
      sb.append("<tr><td>").append(getAttachText("" + ad.mAttachmentId, contextId, anonymous)).append("</td><td>")
        .append(ad.getFileSize()).append("</td><td>").append(ad.mAttachmentDate == null ? "" : sdf.format(ad.mAttachmentDate)).append("</td></tr>");
      text.append(ad.mOriginalFilename).append("\n");
    }
    req.mCurrent.put("TEXTONLYATTACHMENTLIST", text.toString());
    return sb.append("</table>").toString();
  }

  /** how many attachment inputs a form shows (the attachmentPrompts property, else 1) */
  public static int getAttachmentPrompts(Request req, java.util.Properties props) {
    try {
      return Integer.parseInt(props.getProperty("attachmentPrompts", "1").trim());
    } catch (NumberFormatException nfe) {
      return 1;
    }
  }

  public static Object getAttachmentInputs(BugManager bm, long bugId, int prompts, Request req) {
    return getAttachmentInputs(bm, bugId, prompts, 0, req);
  }

  /** file inputs for new attachments, and with existing set check boxes for the item's attachments */
  public static Object getAttachmentInputs(BugManager bm, long bugId, int prompts, int existing, Request req) {
    StringBuffer sb = new StringBuffer();
    if (existing > 0) {
      Vector v = bm.getAttachments(bugId);
      for (int i = 0; i < v.size(); i++) {
        AttachmentDescriptor ad = (AttachmentDescriptor) v.elementAt(i);
        sb.append("<tr><td class=fitlabel></td><td><input type=checkbox name=\"attachExisting").append(ad.mAttachmentId).append("\"> ")
          .append(escapeHTML(ad.mOriginalFilename, req, false)).append("</td></tr>");
      }
    }
    for (int i = 0; i < prompts; i++) {
      sb.append("<tr><td class=fitlabel><SUB sAttachment>:</td><td><input type=file name=\"attachment").append(i).append("\"></td></tr>");
    }
    return sb.toString();
  }

  /** the links that switch the text format of a description box (rich text or plain) */
  public static void addTextFormatLinks(Request req, int box, String key, String bugInfo) {
    if (HtmlDescription.RTF_DEF == null) {
      req.mCurrent.put(key, "");
      return;
    }
    req.mCurrent.put(key, "<a href=\"<SUB URLADD>&page=com.other.HtmlDescription" + bugInfo + "&dFieldId=" + box + "\"><SUB sHtmlView></a>");
  }

  /** the Save and Clone button of the edit page, when cloning is on (enableSaveAndClone) */
  public static void addSaveAndCloneButton(Request req) {
    if (ContextManager.getGlobalProperties(req).get("enableSaveAndClone") != null && !MainMenu.isReadOnly(req)) {
      req.mCurrent.put("SAVEANDCLONE", "<input type=submit name=saveAndClone value=\"<SUB sSaveAndClone>\">");
    } else {
      req.mCurrent.put("SAVEANDCLONE", "");
    }
  }

  /** the history of an item: one row per entry with who, when, status, assigned to and description */
  public static Object bugHistoryTable(Request req, BugStruct bs, Object unused, Hashtable fieldControl, WorkflowStruct wf, UserProfile up) {
    if (bs.mBugHistory == null || bs.mBugHistory.size() == 0) return "";
    SimpleDateFormat sdf = getShortDateTimeFormat(up);
    StringBuffer sb = new StringBuffer("<table class=\"history menu\" id=history><tr class=menuheader><th>#</th><th><SUB sColumnEnteredBy></th>"
      + "<th><SUB sDate></th><th><SUB sColumnStatus></th><th><SUB sColumnAssignedTo></th><th><SUB sDescription></th></tr>\n");
    for (int i = 0; i < bs.mBugHistory.size(); i++) {
      BugEntry be = (BugEntry) bs.mBugHistory.elementAt(i);
      sb.append("<tr class=menurow" + (i % 2 + 1) + "><td>" + (i + 1) + "</td><td>" + escapeHTML(UserProfile.getTagOnly(be.mWho, bs.mContextId).length() > 0
        ? UserProfile.getTagOnly(be.mWho, bs.mContextId) : be.mWho, req, false) + "</td><td>" + (be.mWhen == null ? "" : sdf.format(be.mWhen))
        + "</td><td>" + escapeHTML(be.mStatus, req, false) + "</td><td>" + escapeHTML(be.mAssignedTo, req, false) + "</td><td>"
        + addEmbeddedAttachments(req, escapeHTML(be.mDescription, req, true, true)) + "</td></tr>\n");
    }
    return sb.append("</table>").toString();
  }

  /** the statuses a workflow lets an item go to from status; every status of the track without workflow */
  public static Vector getFlowSet(String status, WorkflowStruct wf, Object unused) {
    if (wf != null && wf.mFlow.get(status) != null) {
      return Util.string2Vector((String) wf.mFlow.get(status), ",");
    }
    return Util.string2Vector(ContextManager.getGlobalProperties(0).getProperty("statusList", "Open,In Progress,Closed"), ",");
  }
}
