package com.other;

import java.util.Hashtable;

/**
 * Parts of the dashboard.
 */
public class DashboardComponent {

  /** a request for another track: the session's table of that track (or a copy of the given one) and the same client */
  public static Request getTempRequestForContext(Request req, int contextId) {
    Request temp = new Request();
    Hashtable ltt = (Hashtable) req.mLongTerm.get("longTermTable");
    Hashtable lt = (ltt == null) ? null : (Hashtable) ltt.get(Integer.valueOf(contextId));
    if (lt == null) {
      lt = (Hashtable) req.mLongTerm.clone();
    }
    temp.mLongTerm = lt;
    temp.mCookies = req.mCookies;
    temp.mSessionId = req.mSessionId;
    temp.mCurrent.put("CONTEXT", "" + contextId);
    Object cs = req.mCurrent.get("ClientStruct");
    if (cs != null) temp.mCurrent.put("ClientStruct", cs);
    return temp;
  }
}
