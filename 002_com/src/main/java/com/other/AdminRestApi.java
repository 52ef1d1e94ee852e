package com.other;

/**
 * The REST interface is off unless the server's properties set
 * enableRestApi=1 (or true).
 */
public class AdminRestApi {

  public static boolean isRestApiEnabled(Request req) {
    String val = ContextManager.getGlobalProperties(0).getProperty("enableRestApi", "").trim();
    return "1".equals(val) || "true".equalsIgnoreCase(val);
  }
}
