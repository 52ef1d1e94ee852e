package com.other;

/**
 * Ends the session, forgets the remember-me cookie and shows the login page
 * (or redirects to the alternateLogin page when one is set).
 */
public class Logout implements Action {

  public void process(Request req) {
    AdminLogger.addMessage(req, "userSessions", "Logged out");
    SessionTable.logout(req);
    req.mHttpHeaders.put("Set-Cookie-Login", "Login=; Path=/; Version=1; " + HttpHandler.secureCookieOptions(req)
      + " Expires=Thu, 01-Jan-1970 00:00:01 GMT;");
    req.mHttpHeaders.put("Set-Cookie-sessionId", "sessionId=; Path=/; HttpOnly; " + HttpHandler.secureCookieOptions(req)
      + " Expires=Thu, 01-Jan-1970 00:00:01 GMT;");
    req.mCurrent.put("page", HttpHandler.mDefault);
    Login.setUpLoginPage(req);
    populateRedirect((String) ContextManager.getGlobalProperties(0).get("alternateLogin"), req);
  }

  /** answers with a redirect to the given page, when there is one */
  public static void populateRedirect(String redirect, Request req) {
    if (redirect != null && redirect.length() > 0) {
      req.mCurrent.put("RAW", HttpHandler.HTTP_FOUND + "Location: " + redirect + "\r\n" + WriteWorker.secureHeaders() + "Content-Length: 0\r\n\r\n");
    }
  }
}
