package com.other;

/**
 * The track's additional style sheet.
 */
public class AdminCSS {
  public static Object wrapAdditionalCSS(String css) {
    return "<style type=\"text/css\">\n" + css + "\n</style>";
  }
}
