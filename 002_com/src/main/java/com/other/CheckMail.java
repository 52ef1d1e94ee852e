package com.other;

/**
 * Incoming mail.
 */
public class CheckMail {

  /** text without its HTML tags */
  public static String strip(String in) {
    if (in == null) return "";
    return in.replaceAll("<[^>]*>", "");
  }
}
