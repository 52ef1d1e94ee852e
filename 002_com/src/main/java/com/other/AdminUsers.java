package com.other;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Adding users to a track.
 */
public class AdminUsers {
  /** stored password of a user who has none: matches no password typed at login */
  public static String NOPASSWORD = "##NOPASSWORD##";
  /** authentication type argument for the profile's default type */
  public static Object AUTH_DEF = "default";

  public AdminUsers() {
  }

  /**
   * Adds login to the track's users (users is the track's USERS table) with
   * the password (encrypted), type (admin, readonly or "") and authType (an
   * Integer, or AUTH_DEF), and stores its profile: a copy of profileToCopy's
   * when there is one, with the tag, e-mail address and groups given.
   */
  public static void addUser(Request req, Hashtable users, String login, Object authType, String password,
      String userTag, String email, String type, String[] groupNames, String profileToCopy, BugManager bm) {
    String info = (password == null || password.length() == 0) ? NOPASSWORD : Login.getEncryptedPassword(password);
    if (type != null && type.length() > 0) {
      info += "||" + type;
    }
    users.put(login, info);
    ContextManager.getConfigInfo(bm.mContextId).updateHashtable(ConfigInfo.USERS, users);
    UserProfile up = copyProfile(req, bm.mContextId, login, profileToCopy);
    if (authType instanceof Integer) {
      up.mSamlAuthenticationType = ((Integer) authType).intValue();
    }
    up.mUserTag = userTag;
    up.es1.recipient = email;
    if (groupNames != null) {
      up.mGroupName = new java.util.Vector();
      for (int i = 0; i < groupNames.length; i++) {
        up.mGroupName.addElement(groupNames[i]);
      }
    }
    try {
      bm.storeUser(up);
    } catch (Exception ex) {
      ExceptionHandler.handleException(ex);
    }
    AdminLogger.addMessage(req, "userChanges", "Added user " + login + " to track " + bm.mContextId);
  }

  /** a new profile for login in the track, with the groups and settings of profileToCopy's profile when it exists */
  public static UserProfile copyProfile(Request req, int contextId, String login, String profileToCopy) {
    BugManager bm = ContextManager.getBugManager(contextId);
    UserProfile up = new UserProfile(contextId);
    UserProfile from = (profileToCopy == null) ? null : bm.getUserProfile(profileToCopy);
    if (from != null) {
      java.util.Properties p = from.toProperties();
      p.remove("uid");
      p.remove("email1");
      p.remove("email2");
      p.remove("userTag");
      p.remove("totpAuthSecret");
      p.remove("securityAnswer");
      p.remove("securityQuestion");
      p.remove("unsuccessfulLoginAttempts");
      p.remove("lockedOut");
      p.remove("lastRequestDate");
      p.put("login", login);
      up = UserProfile.fromProperties(contextId, p);
    }
    up.init(login);
    return up;
  }

  /** removes the user's profile from every track (the confirmed delete of a user) */
  public void deleteAllConfirmationCallback(Request req, String login) {
    Enumeration e = ContextManager.getContextList();
    while (e.hasMoreElements()) {
      Integer id = (Integer) e.nextElement();
      BugManager bm = ContextManager.getBugManager(id);
      if (bm.getUserProfile(login) == null) continue;
      try {
        bm.deleteUser(login);
      } catch (Exception ex) {
        ExceptionHandler.handleException(ex);
      }
    }
    AdminLogger.addMessage(req, "users", "Deleted user " + login);
  }
}
