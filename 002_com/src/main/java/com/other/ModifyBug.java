package com.other;

import java.text.SimpleDateFormat;

/**
 * Formatting used by the item pages.
 */
public class ModifyBug {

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
}
