package com.other;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Live update of the main menus of one track: the sessions that poll for
 * updates (AjaxUtil getMmUpdates) are given the items changed since their
 * last poll that they may see, and the scripts pushed to all of them.
 */
public class AjaxMainMenuUpdate {

  static Hashtable mInstances = new Hashtable();

  int mContextId;
  boolean mPaused = false;
  /** session id -> the changed items (BugStruct) and scripts (String) waiting for it */
  Hashtable mPending = new Hashtable();

  AjaxMainMenuUpdate(int contextId) {
    mContextId = contextId;
  }

  public static synchronized AjaxMainMenuUpdate getInstance(int contextId) {
    AjaxMainMenuUpdate ammu = (AjaxMainMenuUpdate) mInstances.get(Integer.valueOf(contextId));
    if (ammu == null) {
      ammu = new AjaxMainMenuUpdate(contextId);
      mInstances.put(Integer.valueOf(contextId), ammu);
    }
    return ammu;
  }

  /** while paused (a large import), changed items are not passed on */
  public void pauseLiveUpdate(boolean pause) {
    mPaused = pause;
  }

  /** the item changed: every polling session is told at its next poll (changed: from the live update queue) */
  public synchronized void processMmUpdates(BugStruct bs, boolean changed) {
    if (mPaused || bs.mContextId != mContextId) return;
    dropEndedSessions();
    Enumeration e = mPending.elements();
    while (e.hasMoreElements()) {
      Vector v = (Vector) e.nextElement();
      for (int i = v.size() - 1; i >= 0; i--) {
        if (v.elementAt(i) instanceof BugStruct && ((BugStruct) v.elementAt(i)).mId == bs.mId) v.removeElementAt(i);
      }
      v.addElement(bs);
    }
  }

  /** the script is run by every polling session's main menu */
  public synchronized void pushAjaxInSessions(String script) {
    dropEndedSessions();
    Enumeration e = mPending.elements();
    while (e.hasMoreElements()) {
      ((Vector) e.nextElement()).addElement(script);
    }
  }

  void dropEndedSessions() {
    Enumeration e = mPending.keys();
    while (e.hasMoreElements()) {
      Object id = e.nextElement();
      if (SessionTable.getInstance().get((String) id) == null) mPending.remove(id);
    }
  }

  /**
   * The updates waiting for the request's session as JSON: "updates" (id,
   * subject, status, assignedTo of the changed items the session may see)
   * and "scripts". The first poll of a session starts its updates.
   */
  public synchronized JsonObject takeUpdates(Request req) {
    JsonObject jo = new JsonObject();
    JsonArray updates = new JsonArray();
    JsonArray scripts = new JsonArray();
    jo.add("updates", updates);
    jo.add("scripts", scripts);
    if (req.mSessionId == null) return jo;
    Vector v = (Vector) mPending.put(req.mSessionId, new Vector());
    Vector secFilters = (Vector) req.mLongTerm.get("SECFILTER");
    for (int i = 0; v != null && i < v.size(); i++) {
      Object o = v.elementAt(i);
      if (o instanceof String) {
        scripts.add(HttpHandler.subst((String) o, req, null));
        continue;
      }
      BugStruct bs = (BugStruct) o;
      if (secFilters != null && !FilterStruct.checkSecurityBypass(req, bs) && !FilterStruct.bugPassesFilters(secFilters, bs, req)) continue;
      JsonObject item = new JsonObject();
      item.addProperty("id", bs.mId);
      item.addProperty("subject", bs.mSubject);
      item.addProperty("status", bs.mCurrentStatus);
      item.addProperty("assignedTo", bs.mCurrentAssignedTo);
      updates.add(item);
    }
    return jo;
  }
}
