package com.other;

/**
 * The tabs of the profile editor.
 */
public class EditColumn {
  /** the first tab the user may see: "general", or "" when editing the profile is switched off */
  public static String checkVisibleTabs(Request req, UserProfile up) {
    if (ContextManager.getGlobalProperties(req).get("disableAllProfileTabs") != null) {
      return "";
    }
    return "general";
  }
}
