package com.other;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

/**
 * Helpers of the report pages.
 */
public class Report {

  /** the style sheet named (or main.css) as an inline style block, for exported pages */
  public static String getInlineCss(Request req, String css) {
    String name = (css == null || css.length() == 0) ? "main" : css;
    if (name.endsWith(".css")) name = name.substring(0, name.length() - 4);
    try {
      java.io.InputStream is = ZipReader.getInstance().readFile("com/other/" + name + ".css");
      if (is == null) return "";
      String s = new String(is.readAllBytes(), "UTF-8");
      is.close();
      return "<style>\n" + s + "\n</style>\n";
    } catch (Exception ex) {
      ExceptionHandler.handleException(ex);
      return "";
    }
  }

  /** the items a report runs over: the session's set, its filter and order */
  public static SetDefinition getReportSetDefinition(Request req) {
    SetDefinition sd = MainMenu.getSetDefinition(req);
    SetDefinition ret = new SetDefinition();
    ret.mBugComparer = sd.mBugComparer;
    ret.mFilterStruct = sd.mFilterStruct;
    ret.mSecFilterVector = sd.mSecFilterVector;
    return ret;
  }

  /**
   * The value of a field of an item as a report shows it: a user field
   * (field null, id the column 100 + the user field id) or a built-in field; priorities by
   * their names in pri, dates in the user's short format.
   */
  public static String getFieldValue(Request req, BugManager bm, UserProfile up, Hashtable pri, Field field, int id, boolean html, BugStruct bs) {
    try {
      if (field == null) {
        if (id >= MainMenu.USERFIELD_OFFSET) id -= MainMenu.USERFIELD_OFFSET;
        UserField uf = bm.getField(id);
        Object val = bs.getUserField(id);
        if (uf != null && uf.getCustomUserField() != null) {
          String v = uf.customColumnValue(req, val, id, bs);
          if (v != null) return v;
        }
        return bs.getValueOrEmptyString(val);
      }
      Object val = field.get(bs);
      if (val instanceof Date) {
        SimpleDateFormat sdf = ModifyBug.getShortDateFormat(up);
        return sdf.format((Date) val);
      }
      if ("mPriority".equals(field.getName()) && pri != null && pri.get("name" + val) != null) {
        return pri.get("name" + val).toString();
      }
      String s = bs.getValueOrEmptyString(val);
      return html ? ModifyBug.escapeHTML(s, req, false) : s;
    } catch (Exception ex) {
      ExceptionHandler.handleException(ex);
      return "";
    }
  }
}
