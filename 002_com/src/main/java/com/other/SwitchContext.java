package com.other;

/**
 * Switching the track of the session: a request naming another track by
 * CONTEXT makes it the session's track when the user may use it.
 */
public class SwitchContext {
  public static void switchContext(Request req) {
    String c = (String) req.mCurrent.get("CONTEXT");
    if (c == null || c.equals(req.mLongTerm.get("CONTEXT"))) return;
    try {
      int contextId = Integer.parseInt(c.trim());
      Object login = req.mLongTerm.get("login");
      if (ContextManager.getInstance().getContext(contextId) == null) return;
      if (login != null && ContextManager.getBugManager(contextId).getUserProfile(login.toString()) == null) return;
      req.mLongTerm.put("CONTEXT", "" + contextId);
    } catch (NumberFormatException nfe) { }
  }
}
