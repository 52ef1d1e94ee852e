package com.other;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * A user's profile in one track: groups, language, e-mail addresses,
 * multi-factor settings, lockout state. Stored by the track's
 * UserFileHelper as u&lt;mUid&gt;.usr.
 */
public class UserProfile {

  /** per login: client address + "-" + MFA type -> time of the last passed MFA */
  public static Hashtable mRecentMfaOrigin = null;

  public int mContextId;
  public Object mUid = null;
  public String mLoginId = null;
  public String mUserTag = null;
  public Vector mGroupName = new Vector();
  public String mLanguage = "";
  public EmailStruct es1 = new EmailStruct();
  public EmailStruct es2 = new EmailStruct();
  public boolean mAutoCreated = false;
  public boolean mExternalUser = false;
  public boolean mDisableColorCodes = false;
  public boolean mEnforcePasswordReset = false;
  public int mDefFilterId = 0;
  public long mDefReportId = 0;
  /** items on a page of lists (a REST list without groupSize); never 0 */
  public int mMainMenuGroupSize = 50;
  public Boolean mShowChildren = null;
  public Object mSignature = null;
  public Object mTestSpecType = null;
  /** 0 = SAML only, 1 = password, 2 = both */
  public int mSamlAuthenticationType = 1;
  public boolean mLockedOut = false;
  /** Vector of the Dates of failed logins since the last successful one */
  public Object mUnsuccessfulLoginAttempts = new Vector();
  public boolean mEmailAuthEnabled = false;
  public boolean mTotpAuthEnabled = false;
  public String mTotpAuthSecret = null;
  public boolean mSecurityQuestionEnabled = false;
  public String mSecurityQuestion = null;
  public String mSecurityAnswer = null;
  public Request mLastRequest = null;
  public long mLastRequestDate = 0;

  public UserProfile(int contextId) {
    mContextId = contextId;
  }

  public void init(String login) {
    mLoginId = login;
  }

  public Vector getGroups() {
    return mGroupName;
  }

  public void addUnsuccessfulLoginAttempt(Date when) {
    ((Vector) mUnsuccessfulLoginAttempts).addElement(when);
  }

  public void clearUnsuccesfulLoginAttempts() {
    mUnsuccessfulLoginAttempts = new Vector();
  }

  public int numberOfUnsuccessfulLoginAttempts() {
    return ((Vector) mUnsuccessfulLoginAttempts).size();
  }

  /** puts the user's preferences into the session: the stored language */
  public void updatePreferenceStrings(Request req) {
    if (mLanguage != null && mLanguage.length() > 0 && req.mLongTerm.get("Language") == null) {
      req.mLongTerm.put("Language", mLanguage);
    }
  }

  /** sets (or with null clears) the TOTP secret of the user in every track; a set secret turns TOTP on */
  public void updateTotpAuthSecret(String login, String secret) {
    Vector contexts = ContextManager.getInstance().getContextsForUser(login);
    if (!contexts.contains(Integer.valueOf(mContextId))) {
      contexts.addElement(Integer.valueOf(mContextId));
    }
    Enumeration e = contexts.elements();
    while (e.hasMoreElements()) {
      BugManager bm = ContextManager.getBugManager((Integer) e.nextElement());
      UserProfile up = (bm.mContextId == mContextId) ? this : bm.getUserProfile(login);
      if (up == null) continue;
      up.mTotpAuthSecret = secret;
      up.mTotpAuthEnabled = (secret != null && secret.length() > 0);
      try {
        bm.storeUser(up);
      } catch (Exception ex) {
        ExceptionHandler.handleException(ex);
      }
    }
  }

  /** the user's tag in the track, "" when none */
  public static String getTagOnly(String login, int contextId) {
    UserProfile up = ContextManager.getBugManager(contextId).getUserProfile(login);
    if (up == null || up.mUserTag == null) return "";
    return up.mUserTag;
  }

  /** the login followed by the user's tag, if any */
  public static String getTagString(String login, int contextId) {
    String tag = getTagOnly(login, contextId);
    if (tag.length() == 0) return login;
    return login + " (" + tag + ")";
  }

  // --- storage

  Properties toProperties() {
    Properties p = new Properties();
    p.put("login", mLoginId);
    if (mUid != null) p.put("uid", mUid.toString());
    if (mUserTag != null) p.put("userTag", mUserTag);
    p.put("groups", Util.vector2String(mGroupName, ","));
    p.put("language", mLanguage == null ? "" : mLanguage);
    if (es1.recipient != null) p.put("email1", es1.recipient);
    if (es2.recipient != null) p.put("email2", es2.recipient);
    p.put("autoCreated", "" + mAutoCreated);
    p.put("externalUser", "" + mExternalUser);
    p.put("enforcePasswordReset", "" + mEnforcePasswordReset);
    p.put("defFilterId", "" + mDefFilterId);
    p.put("defReportId", "" + mDefReportId);
    p.put("samlAuthenticationType", "" + mSamlAuthenticationType);
    p.put("lockedOut", "" + mLockedOut);
    StringBuffer attempts = new StringBuffer();
    Enumeration e = ((Vector) mUnsuccessfulLoginAttempts).elements();
    while (e.hasMoreElements()) {
      if (attempts.length() > 0) attempts.append(',');
      attempts.append(((Date) e.nextElement()).getTime());
    }
    p.put("unsuccessfulLoginAttempts", attempts.toString());
    p.put("emailAuthEnabled", "" + mEmailAuthEnabled);
    p.put("totpAuthEnabled", "" + mTotpAuthEnabled);
    if (mTotpAuthSecret != null) p.put("totpAuthSecret", mTotpAuthSecret);
    p.put("securityQuestionEnabled", "" + mSecurityQuestionEnabled);
    if (mSecurityQuestion != null) p.put("securityQuestion", mSecurityQuestion);
    if (mSecurityAnswer != null) p.put("securityAnswer", mSecurityAnswer);
    if (mSignature != null) p.put("signature", mSignature.toString());
    p.put("lastRequestDate", "" + mLastRequestDate);
    return p;
  }

  static UserProfile fromProperties(int contextId, Properties p) {
    UserProfile up = new UserProfile(contextId);
    up.init(p.getProperty("login"));
    String uid = p.getProperty("uid");
    if (uid != null) up.mUid = Long.valueOf(uid);
    up.mUserTag = p.getProperty("userTag");
    up.mGroupName = Util.string2Vector(p.getProperty("groups", ""), ",");
    up.mLanguage = p.getProperty("language", "");
    up.es1.recipient = p.getProperty("email1");
    up.es2.recipient = p.getProperty("email2");
    up.mAutoCreated = "true".equals(p.getProperty("autoCreated"));
    up.mExternalUser = "true".equals(p.getProperty("externalUser"));
    up.mEnforcePasswordReset = "true".equals(p.getProperty("enforcePasswordReset"));
    up.mDefFilterId = Integer.parseInt(p.getProperty("defFilterId", "0"));
    up.mDefReportId = Long.parseLong(p.getProperty("defReportId", "0"));
    up.mSamlAuthenticationType = Integer.parseInt(p.getProperty("samlAuthenticationType", "1"));
    up.mLockedOut = "true".equals(p.getProperty("lockedOut"));
    Vector attempts = Util.string2Vector(p.getProperty("unsuccessfulLoginAttempts", ""), ",");
    for (int i = 0; i < attempts.size(); i++) {
      up.addUnsuccessfulLoginAttempt(new Date(Long.parseLong((String) attempts.elementAt(i))));
    }
    up.mEmailAuthEnabled = "true".equals(p.getProperty("emailAuthEnabled"));
    up.mTotpAuthEnabled = "true".equals(p.getProperty("totpAuthEnabled"));
    up.mTotpAuthSecret = p.getProperty("totpAuthSecret");
    up.mSecurityQuestionEnabled = "true".equals(p.getProperty("securityQuestionEnabled"));
    up.mSecurityQuestion = p.getProperty("securityQuestion");
    up.mSecurityAnswer = p.getProperty("securityAnswer");
    up.mSignature = p.getProperty("signature");
    up.mLastRequestDate = Long.parseLong(p.getProperty("lastRequestDate", "0"));
    return up;
  }
}
