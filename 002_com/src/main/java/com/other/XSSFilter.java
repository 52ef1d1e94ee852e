package com.other;

import java.util.regex.Pattern;

/**
 * Removes script from HTML entered by users: script, iframe, object and embed
 * elements, on... event attributes and javascript: links.
 */
public class XSSFilter {
  static Pattern[] PATTERNS = {
    Pattern.compile("<script[^>]*>.*?</script\\s*>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL),
    Pattern.compile("</?(script|iframe|object|embed)[^>]*>", Pattern.CASE_INSENSITIVE),
    Pattern.compile("\\son[a-z]+\\s*=\\s*(\"[^\"]*\"|'[^']*'|[^\\s>]+)", Pattern.CASE_INSENSITIVE),
    Pattern.compile("javascript\\s*:", Pattern.CASE_INSENSITIVE),
  };

  public static String stripXSS(String in) {
    if (in == null) return null;
    String s = in;
    for (int i = 0; i < PATTERNS.length; i++) {
      s = PATTERNS[i].matcher(s).replaceAll("");
    }
    return s;
  }
}
