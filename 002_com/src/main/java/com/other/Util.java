package com.other;

import java.text.SimpleDateFormat;
import java.util.Hashtable;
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

  /**
   * Adds the time of one step of a page to the log; returns 0, or 1 when the
   * whole took longer than logLongRequests seconds, 2 when it took over ten times that.
   */
  public static int logTimeToProcess(StringBuffer log, String prefix, int count, long start, long last, long next) {
    log.append(prefix).append(" step ").append(count).append(": ").append(next - last).append(" ms (")
      .append(next - start).append(" ms in all)\n");
    int limit = 0;
    try {
      limit = Integer.parseInt(ContextManager.getGlobalProperties(0).getProperty("logLongRequests", "0"));
    } catch (NumberFormatException nfe) { }
    if (limit <= 0) return 0;
    long took = next - start;
    if (took > limit * 10000L) return 2;
    if (took > limit * 1000L) return 1;
    return 0;
  }

  /** a number written with the default locale's grouping and decimal marks, made plain (1,234.5) */
  public static String convertNumberFromLocale(String in) {
    if (in == null) return "";
    java.text.DecimalFormatSymbols dfs = java.text.DecimalFormatSymbols.getInstance();
    char group = dfs.getGroupingSeparator(), dec = dfs.getDecimalSeparator();
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < in.length(); i++) {
      char c = in.charAt(i);
      if (c == group && group != '.') continue;
      if (c == ',' && dec == '.') continue;
      sb.append(c == dec ? '.' : c);
    }
    return sb.toString();
  }

  /** only the digits, sign and decimal point */
  public static String removeNonNumeric(String in) {
    if (in == null) return "";
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < in.length(); i++) {
      char c = in.charAt(i);
      if (Character.isDigit(c) || c == '.' || c == '-') sb.append(c);
    }
    return sb.toString();
  }

  /** adds amount to the Double total kept under key */
  public static void totalIncrement(Hashtable h, String key, double amount) {
    Double d = (Double) h.get(key);
    h.put(key, Double.valueOf((d == null ? 0 : d.doubleValue()) + amount));
  }

  /** the numbers of the text, split on the delimiters */
  public static Vector string2IntVector(String in, String delim) {
    Vector v = new Vector();
    Vector s = string2Vector(in, delim);
    for (int i = 0; i < s.size(); i++) {
      try {
        v.addElement(Integer.valueOf(((String) s.elementAt(i)).trim()));
      } catch (NumberFormatException nfe) { }
    }
    return v;
  }

  /** the elements joined with commas */
  public static Object vector2String(Vector v) {
    return vector2String(v, ",");
  }

  public static String vector2String(Object v, String sep) {
    return vector2String((Vector) v, sep);
  }

  /** the table as key=value lines, sorted by key */
  public static String hash2String(DropdownHashtable h) {
    return hash2String((Hashtable) h, "=", "\n").toString();
  }

  public static Object hash2String(Hashtable h, String eq, String sep) {
    StringBuffer sb = new StringBuffer();
    java.util.Enumeration e = new SortedEnumeration(h.keys());
    while (e.hasMoreElements()) {
      Object k = e.nextElement();
      if (sb.length() > 0) sb.append(sep);
      sb.append(k).append(eq).append(h.get(k));
    }
    return sb.toString();
  }
}
