package com.other;

import java.util.Hashtable;

/**
 * Who is looking at what: each page view of an item is noted, and the page
 * gets the list of the other users viewing the same item (WHOWHAT).
 */
public class AjaxWhoWhatUpdate {
  static Hashtable mInstances = new Hashtable();
  /** "bugId" -> (login -> time of the last view) */
  Hashtable mViews = new Hashtable();
  int mContextId;

  AjaxWhoWhatUpdate(int contextId) {
    mContextId = contextId;
  }

  public static synchronized AjaxWhoWhatUpdate getInstance(int contextId) {
    AjaxWhoWhatUpdate a = (AjaxWhoWhatUpdate) mInstances.get(Integer.valueOf(contextId));
    if (a == null) {
      a = new AjaxWhoWhatUpdate(contextId);
      mInstances.put(Integer.valueOf(contextId), a);
    }
    return a;
  }

  /** notes the view and lists the others who viewed the item in the last five minutes */
  public synchronized void enableAjaxWhoWhatScript(Request req, String what) {
    String bugId = req.getAttribute("bugId");
    String login = "" + req.mLongTerm.get("login");
    Hashtable h = (Hashtable) mViews.get(bugId);
    if (h == null) {
      h = new Hashtable();
      mViews.put(bugId, h);
    }
    long now = System.currentTimeMillis();
    h.put(login, Long.valueOf(now));
    StringBuffer sb = new StringBuffer();
    java.util.Enumeration e = new SortedEnumeration(h.keys());
    while (e.hasMoreElements()) {
      String other = (String) e.nextElement();
      if (other.equals(login) || now - ((Long) h.get(other)).longValue() > 300000) continue;
      if (sb.length() > 0) sb.append(", ");
      sb.append(ModifyBug.escapeHTML(UserProfile.getTagString(other, mContextId), req, false));
    }
    req.mCurrent.put("WHOWHAT", sb.length() == 0 ? "" : "<div class=whowhat><SUB sAlsoViewing>: " + sb + "</div>");
  }
}
