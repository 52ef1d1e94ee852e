package com.other;

/**
 * The item page without menus, for export and embedding.
 */
public class SimpleViewBug {
  /** drops the page header and links */
  public static void clearHeader(Request req) {
    req.mCurrent.put("HideLinks", "true");
    req.mCurrent.put("HEADER", " ");
    req.mCurrent.put("previousString", "");
    req.mCurrent.put("nextString", "");
    req.mCurrent.put("editString", "");
  }
}
