package com.other;

/**
 * Filtering of item lists.
 */
public class FilterBugs {
  /** closed items are shown when the request asks for them (showClosed=1) */
  public static boolean checkIfDisplayClosed(FilterStruct fs, Request req) {
    return "1".equals(req.getAttribute("showClosed"));
  }
}
