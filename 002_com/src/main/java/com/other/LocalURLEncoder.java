package com.other;

import java.net.URLEncoder;

/**
 * URL encoding (UTF-8) of a value put into a link or a cookie.
 */
public class LocalURLEncoder {
  public static String encode(String in) {
    if (in == null) return "";
    try {
      return URLEncoder.encode(in, "UTF-8");
    } catch (Exception ex) {
      return in;
    }
  }
}
