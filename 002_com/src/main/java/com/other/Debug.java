package com.other;

import java.util.Properties;

/**
 * Debug output, switched on by the debug property of server.cfg: "all" or a
 * list of the keys to print (for example "LOGINTRACKS FileShare").
 */
public class Debug {

  public static void println(String message) {
    if (enabled("all")) {
      System.out.println(message);
    }
  }

  public static void println(String key, String message) {
    if (enabled(key)) {
      System.out.println("[" + key + "] " + message);
    }
  }

  static boolean enabled(String key) {
    try {
      Properties props = ContextManager.getGlobalProperties(0);
      String debug = props.getProperty("debug");
      if (debug == null) return false;
      if (debug.indexOf("all") >= 0) return true;
      return (" " + debug + " ").indexOf(" " + key + " ") >= 0;
    } catch (Exception ex) {
      return false;
    }
  }
}
