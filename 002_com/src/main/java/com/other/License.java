package com.other;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The licence of the server. No licence data ships with the server, so it
 * runs as an unlicensed install: no registered title, issue or expiry date,
 * no extra modules (LDAP, enterprise database, TestSpec), and the user limit
 * of an unlicensed install.
 */
public class License {

  /** users allowed per track without a licence */
  public static int UNLICENSED_USER_LIMIT = 5;

  /** set by checkUserLimits when a track has more users than allowed */
  public static boolean mOverUserLimits = false;

  static License mInstance = null;

  Date mIssueDate = null;
  Date mExpDate = null;
  String mRegisteredTitle = null;
  Hashtable mExtraSettings = new Hashtable();
  int mUserLimit = UNLICENSED_USER_LIMIT;

  License() {
  }

  public static synchronized License getInstance() {
    if (mInstance == null) {
      mInstance = new License();
    }
    return mInstance;
  }

  /** reads the licence again */
  public static synchronized void refresh() {
    mInstance = new License();
  }

  public Object getIssueDate() {
    return mIssueDate;
  }

  public Date getExpDate() {
    return mExpDate;
  }

  /** the registered title */
  public Object getString() {
    return mRegisteredTitle;
  }

  public Object getUserLimit() {
    return Integer.valueOf(mUserLimit);
  }

  public Object getAdditionalTrackLimitInfo() {
    return "";
  }

  /** the licensed module of that name (LDAP, ENTERPRISE, FTS), null when not licensed */
  public Object checkExtraSetting(String name) {
    return mExtraSettings.get(name);
  }

  public boolean isEnterpriseLicensed() {
    return checkExtraSetting("ENTERPRISE") != null;
  }

  public boolean isLdapLicensed() {
    return checkExtraSetting("LDAP") != null;
  }

  /** whether a track with that many users (and items) has reached the user limit */
  public boolean userLimitHit(int users, int bugs) {
    return users >= mUserLimit;
  }

  /** sets mOverUserLimits when a track has more users than the limit */
  public void checkUserLimits() {
    boolean over = false;
    Enumeration e = ContextManager.getContextList();
    while (e.hasMoreElements()) {
      Integer i = (Integer) e.nextElement();
      if (BugTrack.isDisabledContext(i.intValue())) continue;
      if (ContextManager.getConfigInfo(i.intValue()).getHashtable(ConfigInfo.USERS).size() > mUserLimit) {
        over = true;
      }
    }
    mOverUserLimits = over;
  }
}
