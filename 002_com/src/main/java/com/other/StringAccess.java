package com.other;

/**
 * Who may edit the language strings: administrators only.
 */
public class StringAccess {
  static StringAccess mInstance = new StringAccess();

  public static StringAccess getInstance(Request req) {
    return mInstance;
  }

  /** hides the string editing link from users who are not administrators */
  public void checkStringAccess(Request req) {
    if (req.mLongTerm.get("ADMIN") == null) {
      req.mLongTerm.put("EDITSTRINGSLINK", " ");
    } else {
      req.mLongTerm.remove("EDITSTRINGSLINK");
    }
  }
}
