package com.other;

import java.util.Hashtable;

/**
 * Runs a page of the main menu (such as ViewBug) in its own thread: the page
 * of the request held under REQUEST is run again with stopLongRunningThread
 * set, and the request becomes the response.
 */
public class MainMenuLongRunningThread extends LongRunningThread {
  Hashtable mParams;

  public MainMenuLongRunningThread(String id, Hashtable params) {
    super(id);
    mParams = params;
  }

  protected void executeOperation() throws Exception {
    Request req = (Request) mParams.get("REQUEST");
    req.mCurrent.put("stopLongRunningThread", "1");
    try {
      String page = req.getAttribute("origPage");
      Action action = HttpHandler.getInstance().getAction(page);
      if (action != null) {
        action.process(req);
      }
    } finally {
      req.mCurrent.remove("stopLongRunningThread");
    }
    setResponse(req);
  }

  /** page threads are off for the users listed in disableLrtForUsers */
  public static boolean lrtDisabledForUser(Request req) {
    String users = ContextManager.getGlobalProperties(0).getProperty("disableLrtForUsers");
    if (users == null) return false;
    return Util.string2Vector(users, ", ").contains(req.getAttribute("login").length() > 0 ? req.getAttribute("login") : "" + req.mLongTerm.get("login"));
  }

  /** for the users listed in stackTraceOnLrtReturn, logs where the thread's result was taken over */
  public static void stackTraceOnLrtReturnForUser(Request req) {
    String users = ContextManager.getGlobalProperties(0).getProperty("stackTraceOnLrtReturn");
    if (users != null && Util.string2Vector(users, ", ").contains("" + req.mLongTerm.get("login"))) {
      ExceptionHandler.handleException(new Exception("Long running thread returned for " + req.mLongTerm.get("login")));
    }
  }
}
