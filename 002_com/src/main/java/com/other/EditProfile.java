package com.other;

/**
 * Editing a user profile. An administrator may set the authentication type of
 * the user key (saveSamlProfile with samlAuthType 0 = SAML only, 1 = password,
 * 2 = both).
 */
public class EditProfile implements Action {

  public EditProfile() {
  }

  public void process(Request req) {
    if (req.mCurrent.get("saveSamlProfile") != null) {
      if (req.mLongTerm.get("ADMIN") == null) {
        req.mCurrent.put("page", "com.other.error");
        req.mCurrent.put("errorMessage", "<SUB sErrorNoPermission>");
        return;
      }
      BugManager bm = ContextManager.getBugManager(req);
      UserProfile up = bm.getUserProfile(req.getAttribute("key"));
      if (up == null) {
        req.mCurrent.put("page", "com.other.error");
        req.mCurrent.put("errorMessage", "<SUB sUserNotFound>");
        return;
      }
      try {
        up.mSamlAuthenticationType = req.getAttributeAsInteger("samlAuthType");
        bm.storeUser(up);
        AdminLogger.addMessage(req, "userChanges", "Authentication type of " + up.mLoginId + " set to " + up.mSamlAuthenticationType);
      } catch (Exception ex) {
        ExceptionHandler.handleException(ex);
      }
    }
  }
}
