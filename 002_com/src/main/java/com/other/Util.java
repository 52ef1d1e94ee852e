package com.other;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * String, list and date helpers.
 */
public class Util {

  /** adds a message to the errorMessage shown by the page */
  public static void addErrorMessage(Request req, String message) {
    String old = (String) req.mCurrent.get("errorMessage");
    if (old == null || old.length() == 0) {
      req.mCurrent.put("errorMessage", message);
    } else {
      req.mCurrent.put("errorMessage", old + "<br>" + message);
    }
  }

  public static SimpleDateFormat getSimpleDateFormat(String pattern) {
    return new SimpleDateFormat(pattern, Locale.ENGLISH);
  }

  /** replaces every occurrence of from by to */
  public static String replaceString(String in, String from, String to) {
    if (in == null || from == null || from.length() == 0) return in;
    StringBuffer sb = new StringBuffer();
    int start = 0;
    int index;
    while ((index = in.indexOf(from, start)) >= 0) {
      sb.append(in, start, index);
      sb.append(to);
      start = index + from.length();
    }
    sb.append(in.substring(start));
    return sb.toString();
  }

  /** splits on white space */
  public static String[] string2Array(String in) {
    return string2Array(in, " \t\r\n");
  }

  /** splits on any of the delimiter characters */
  public static String[] string2Array(String in, String delim) {
    Vector v = string2Vector(in, delim);
    String[] ret = new String[v.size()];
    v.copyInto(ret);
    return ret;
  }

  public static Vector string2Vector(String in, String delim) {
    Vector v = new Vector();
    if (in == null) return v;
    StringTokenizer st = new StringTokenizer(in, delim);
    while (st.hasMoreTokens()) {
      v.addElement(st.nextToken());
    }
    return v;
  }

  public static String onlyLettersAndDigits(String in) {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < in.length(); i++) {
      if (Character.isLetterOrDigit(in.charAt(i))) sb.append(in.charAt(i));
    }
    return sb.toString();
  }

  /** joins the elements with the separator */
  public static String vector2String(Vector v, String sep) {
    StringBuffer sb = new StringBuffer();
    if (v == null) return "";
    for (int i = 0; i < v.size(); i++) {
      if (i > 0) sb.append(sep);
      sb.append(v.elementAt(i));
    }
    return sb.toString();
  }
}
