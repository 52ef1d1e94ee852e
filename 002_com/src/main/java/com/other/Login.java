/*
 * Authenticates users and builds the per-track session state that pages render from. process and
 * autoAuthenticate both lead to login, which checks the password through callAuthenticate (by
 * default the USERS-table check in authenticate), applies lockout and external track lists, then
 * has resetLongTermStuff give each authorised track its own long-term Hashtable. Those tables are
 * linked by a shared longTermTable entry and filled by setupLongTerm with profile, menus, skin
 * markup and filters. After a login from process, checkMultifactor asks for one factor per
 * request, marks passed factors as long-term keys named after each authenticator and remembers
 * client IPs in the static UserProfile.mRecentMfaOrigin table.
 */
package com.other;

import selroria.custom.simplebi.SimpleBiToken;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.other.acme.Utils;
import com.other.auth.EmailAuthenticator;
import com.other.auth.MfaAuthTypeInterface;
import com.other.auth.SecurityQuestionAuthenticator;
import com.other.auth.TotpAuthenticator;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Grants access to validated users
 *
 */
public class Login implements Action, SecurityOverride {

	/** String used to indicate administrator */
	public static String ADMINSTRING = "admin";
	/** String used to indicate a read-only user */
	public static String READONLYSTRING = "readonly";
	
	/** Request attribute indicating the user profile */
	public static String REQ_USERPROFILE = "userProfile";
	/** Long term key holding a user ID that is logged in without a password check. */
	public static String BYPASS_LOGIN = "BYPASS_LOGIN"; 
	/** If provided in current, the page is not changed after login. */
	public static String DO_NOT_CHANGE_PAGE = "DO_NOT_CHANGE_PAGE"; 
	/** Password value that is always rejected by login. */
	public static String EXTERNAL_AUTH_PASSWORD = "!_!###EXTERNAL_AUTH###!_!";
	/** Passwords containing this value are rejected by login. */
	public static String OLDBYPASSCHECK      = "##BYPASS_LOGIN##";
	/** blank password */
	public static String NOBLANKPASSWORD     = "";
	/** Long term key set when a custom authentication class (authenticationClass) is used */
	public static String CUSTOM_AUTHENTICATION = "CUSTOM_AUTHENTICATION";
	/** Long term key set when the user was authenticated externally */
	public static String EXTERNAL_AUTHENTICATION = "EXTERNAL_AUTHENTICATION";
	/** Current key holding the Vector of track IDs the externally authenticated user may access. */ 
	public static String EXTERNAL_AUTHENTICATION_TRACKS = "EXTERNAL_AUTHENTICATION_TRACKS";
	/** If provided in EXTERNAL_AUTHENTICATION_TRACKS, grants access to all tracks */
	public static String EXTERNAL_AUTHENTICATION_ALL = "EXTERNAL_AUTHENTICATION_ALL";
	
  /**
   * HTML wrapped message shown to administrators when the user limits
   * of the license have been exceeded.
   */
  public static String OVER_USERLIMIT_NOTICE = "<table cellpadding=5 style='width: 100%'><tr>"
    + "<td style='border: 1px solid black; background-color: red; color: white'>"
    + "<b>WARNING: ATS has been placed in trial mode as the user limits allowed by your license have been exceeded.</b>"
    + "<ul>"
    + "<li style='color: white'>User limits can be checked on the <a style='color: white' href='<SUB URLADD>?page=com.other.SysInfo'>"
    + "Admin Menu->Advanced->System Info</a> page."
    + "<li style='color: white'>Once the number of users has been reduced to comply with the user "
    + "limits, ATS will be restored to full operation and this message will be removed."
    + "<li style='color: white'>Please contact support@vendor.example if any assistance is needed."
    + "</ul>"
    + "</td></tr></table>";
	
	/** gets the user type (admin for administrator, readonly for read-only user) 
	 * @param req
	 */
	public static String getUserType(Request req, String login, int contextId) {
    // Reads the type from this track's USERS entry, then lets the com.other.Login.login.getType
    // hookup override it. A non-null hookup result wins even when the login is absent from the
    // table, in which case the table alone would give null.
    Hashtable h = ContextManager.getConfigInfo(contextId).getHashtable(ConfigInfo.USERS);
		String userInfo = (String) h.get(login);
		String type = null;
		if (userInfo != null) {
		  type = "";
      String actualPassword = null;
      // A USERS entry is the stored password, optionally followed by "||" and the type. For
      // example "$1abc||admin" gives type "admin", while "$1abc" gives "".
      int index = userInfo.indexOf("||");
      actualPassword = userInfo;
      type = "";
      if (index >= 0) {
        actualPassword = userInfo.substring(0, index);
        type = userInfo.substring(index+2);
      }
    }
    // CONTEXT is switched to contextId so the hookup sees the track being asked about, with
    // useContextAfterCheck holding the request's own track. CONTEXT is put back right after the
    // call, so the caller's track is unchanged afterwards.
    int currentcontext = ContextManager.getContextId(req);
    req.mCurrent.put("CONTEXT", contextId+"");
    req.mCurrent.put("useContextAfterCheck", currentcontext+"");
    String newType = (String) HookupManager.getInstance().callHookup("com.other.Login.login.getType", req, login);
    req.mCurrent.put("CONTEXT", currentcontext+"");
    if (newType != null) {
      type = newType;
    }
		return type;
	}

  /**
   * authenticates from a bypass login, a SAML user, a supplied login/password
   * or the remember cookie.
   * @param r Request
   * @return true if auto authenticate check passed.
   */
	public static boolean autoAuthenticate(Request r) {
	  // Precedence is: a BYPASS_LOGIN long-term value or a SAML user ID first, then a login and
	  // password in the current values, then the Login cookie. Any exception is reported and
	  // becomes false.
	  try {
    	String loginCookie = (String) r.mCookies.get("Login");
    	String siteMinderUserId = (String) r.mLongTerm.get(BYPASS_LOGIN);
    	ClientStruct cs = (ClientStruct) r.mCurrent.get("ClientStruct");
    	if (r.getAttribute("cbiTest").equals("1")) {
    	  if (cs != null) {
    	  }
    	}
    	// A SAML user ID is used when no BYPASS_LOGIN is set, and it is also stored as
    	// BYPASS_LOGIN. authenticate accepts any known login when that key is present, so login is
    	// called with a null password, which also gets past login's marker-password refusal.
    	if (siteMinderUserId != null || (cs != null && cs.mSamlUserId != null)) {
        if (siteMinderUserId == null) {
          siteMinderUserId = cs.mSamlUserId;
        }
        if (cs != null && cs.mSamlUserId != null) {
          SamlHandler.log("autoAuthenticating user through SAML: "+cs.mSamlUserId);
          r.mLongTerm.put(BYPASS_LOGIN, cs.mSamlUserId);
        }
   	    boolean auth = login(siteMinderUserId, null, r);
        SamlHandler.log("autoAuthented user through SAML, passed ["+auth+"]: "+siteMinderUserId+" ["+r.getAttribute("CONTEXT")+"/"+r.getAttribute("page")+"]");
				if (auth) {
  	      r.mLongTerm.put("SESSIONID_REUSED", "1");
				}
				return auth;
    	}
    	// Both values must be present in the current values. A login without a password falls
    	// through to the cookie.
    	boolean receivedLoginAndPass = ((r.mCurrent.get("login") != null)  && (r.mCurrent.get("password") != null));
    	if (receivedLoginAndPass) {
	    	return login( (String) r.mCurrent.get("login"), (String) r.mCurrent.get("password"), r);
	    }
	    if (loginCookie == null) {
	    	return false;
	    }  
	    // login writes the cookie as "login,password" with every byte shifted by +4, and shifting
	    // by -4 restores it. The login is the text before the first comma. An empty cookie makes
	    // nextElement throw, which the outer catch turns into false.
	    loginCookie = shiftRememberCookie(loginCookie, -4);
	    StringTokenizer st = new StringTokenizer(loginCookie, ",");
	    String login = (String) st.nextElement();
	    String pass = "";
	    // The password is everything after the first comma, so it may itself contain commas.
	    // Without a comma, indexOf gives -1 and the whole cookie becomes the password as well as
	    // the login.
	    try {
	      pass = loginCookie.substring(loginCookie.indexOf(',') + 1);
	    } catch (Exception ex) {
	      
	    }
	    if (! login(login, pass, r)) {
	       return false;
	    }
	    
	    return true;
	  } catch (Exception e) { ExceptionHandler.handleException(e); }
	  return false;
	}
	
	/**
	 * Sets all passwords in all tracks to a given string
	 * @param newPassword will be encrypted and used if not blank.
	 * @param forceNextTime will set mEnforcePasswordReset of all users to true
	 */
	public static void resetAllPasswords(String newPassword, boolean forceNextTime) throws Exception {
	  // Walks every track and every user in its USERS table. With a non-blank newPassword, each
	  // entry is replaced by the encrypted form. With forceNextTime, each profile is flagged and
	  // stored one at a time, so a storage failure for one user is reported without stopping the
	  // rest.
	  Enumeration e = ContextManager.getContextList();
	  while (e.hasMoreElements()) {
	    Integer i = (Integer) e.nextElement();
	    ConfigInfo ci = ContextManager.getConfigInfo(i.intValue());
	    BugManager bm = ContextManager.getBugManager(i.intValue());
	    Hashtable users = ci.getHashtable(ConfigInfo.USERS);
	    Enumeration userNames = users.keys();
	    while (userNames.hasMoreElements()) {
	      String user = (String) userNames.nextElement();
        if (newPassword != null && newPassword.length() > 0) {
	        String oldUserInfo = (String) users.get(user);
          String newUserInfo = getEncryptedPassword(newPassword);
          // The "||type" suffix is carried over when the password part is not empty. For example
          // "$1old||admin" becomes the new hash followed by "||admin".
          if (oldUserInfo.indexOf("||") > 0) {
            newUserInfo += oldUserInfo.substring(oldUserInfo.indexOf("||"));
          }
	        users.put(user,newUserInfo);
	      }
        if (forceNextTime) {
          UserProfile up = bm.getUserProfile(user); 
          if (up != null) {
            up.mEnforcePasswordReset = true;
            try {
              bm.storeUser(up);
            } catch (Exception ex) {
              ExceptionHandler.handleException(ex);
            }
          }
        }
	    }
      // The changed table is written back once per track, and only when passwords were actually
      // replaced.
      if (newPassword != null && newPassword.length() > 0) {
	      ci.updateHashtable(ConfigInfo.USERS, users);
      }
    }
    // Records when the forced reset was requested. Only the properties object is changed here;
    // process saves the server properties after this call.
    if (forceNextTime) {
      Properties baseProps = ContextManager.getGlobalProperties(0);
      Date now = new Date();
      baseProps.put("LastForcePasswordDate", now.toString());
    }
	}

  /**
   * Clears the forced-reset flag on every profile named in every track's USERS table. Each profile
   * is stored separately, and a failure is reported without stopping the walk.
   */
  public static void removeAllPasswordResets() throws Exception {
    Enumeration e = ContextManager.getContextList();
    while (e.hasMoreElements()) {
      Integer i = (Integer) e.nextElement();
      ConfigInfo ci = ContextManager.getConfigInfo(i.intValue());
      BugManager bm = ContextManager.getBugManager(i.intValue());
      Hashtable users = ci.getHashtable(ConfigInfo.USERS);
      Enumeration userNames = users.keys();
      while (userNames.hasMoreElements()) {
        String user = (String) userNames.nextElement();
        UserProfile up = bm.getUserProfile(user); 
        if (up != null) {
          up.mEnforcePasswordReset = false;
          try {
            bm.storeUser(up);
          } catch (Exception ex) {
            ExceptionHandler.handleException(ex);
          }
        }
      }
    }
  }
	
	/**
   * adds key/val to all long tracks entries in lt
   * @param lt Hashtable with keys of "longTermTable" and the value being a Hashtable of long terms
   * @param key Key
   * @param val Value
   */
  public static void setInAllTracks(Hashtable lt, String key, String val) {
    // lt is one track's long-term table. Its longTermTable entry maps track IDs to every track's
    // table, lt included when built by resetLongTermStuff, so the value reaches all of them.
    // Unlike removeInAllTracks, this expects longTermTable to be present.
    lt.put(key, val);
    Hashtable longTermTable = (Hashtable) lt.get("longTermTable");
    Enumeration e = longTermTable.elements();
	  while (e.hasMoreElements()) {
	    Hashtable longTerm = (Hashtable) e.nextElement();
      longTerm.put(key, val);
    }
  }
  
	/**
	 * removes key from all long tracks entries in lt
   * @param lt Hashtable with keys of "longTermTable" and the value being a Hashtable of long terms
   * @param key Key
   */
  public static void removeInAllTracks(Hashtable lt, String key) {
    // The key is removed from lt directly first, so a table without longTermTable still loses it.
    lt.remove(key);
    Hashtable longTermTable = (Hashtable) lt.get("longTermTable");
    if (longTermTable != null) {
      Enumeration e = longTermTable.elements();
      while (e.hasMoreElements()) {
        Hashtable longTerm = (Hashtable) e.nextElement();
        longTerm.remove(key);
      }
    }
  }
  
  /**
   * Removes each authenticator's passed flag, keyed by its authName, from every track, so
   * checkMultifactor will ask for each enabled factor again.
   */
  public static void clearMfa(Hashtable longterm) {
    MfaAuthTypeInterface[] mfaAuthTypes = getMfaAuthInstances();
    for (int i = 0; i < mfaAuthTypes.length; i++) {
      Login.removeInAllTracks(longterm, mfaAuthTypes[i].authName());
    }
  }
	  
  /**
   * Resets the user's remembered origins to an empty table, so checkRecentMfaOrigin finds no match
   * on the next login. Does nothing until updateMfaOrigin has created the static table, or when
   * saveMultiFactorOrigin is unset.
   */
  public static void clearRecentMfaOrigin(String login) {
    Properties props0 = ContextManager.getGlobalProperties(0);
    if (UserProfile.mRecentMfaOrigin == null) return;
    if (props0.get("saveMultiFactorOrigin") == null) return;
    Hashtable userOrigins = new Hashtable();
    UserProfile.mRecentMfaOrigin.put(login, userOrigins);
  }

  /**
   * Marks authType as passed without a prompt in two cases. In the first, a factor was already
   * passed (MFA_TIER_PASSED above 0) and mfaMustPassAllTypes is unset. In the second, this client
   * IP passed the same type earlier per updateMfaOrigin and the entry has not timed out. A factor
   * already flagged is left alone.
   */
  public static void checkRecentMfaOrigin(Request req, MfaAuthTypeInterface authType) {
    String mfaType = authType.authName();
    if (req.mLongTerm.get(mfaType) != null) return;
    
	  int authTierCurrent = 0;
	  // A missing or non-numeric tier leaves 0, which means no earlier factor counts.
	  try { authTierCurrent = Integer.parseInt((String) req.mLongTerm.get("MFA_TIER_PASSED")); } catch (Exception e) { }
	  if (authTierCurrent > 0 && ContextManager.getGlobalProperties(0).get("mfaMustPassAllTypes") == null) {
	    Login.setInAllTracks(req.mLongTerm, authType.authName(), "1");
	    return;
	  }

    Properties props0 = ContextManager.getGlobalProperties(0);
    if (props0.get("saveMultiFactorOrigin") == null) return;
    ClientStruct cs = (ClientStruct) req.mCurrent.get("ClientStruct");
    // Requests from the loopback address never use remembered origins; updateMfaOrigin never
    // records them either.
    String ipAddress = cs.getProperClientIp();
    if (ipAddress.equals("127.0.0.1")) return;
    UserProfile up = (UserProfile) req.mLongTerm.get("userProfile");
    if (up == null) return;
    if (UserProfile.mRecentMfaOrigin == null) return;
    if (!UserProfile.mRecentMfaOrigin.containsKey(up.mLoginId)) return;
    Hashtable userOrigins = (Hashtable) UserProfile.mRecentMfaOrigin.get(up.mLoginId);
    // Origins are keyed by client IP and authenticator name joined with "-", so one IP may be
    // remembered separately for each factor.
    String originKey = ipAddress+"-"+mfaType;
    if (!userOrigins.containsKey(originKey)) return;
    boolean timedOut = false;
    // The timeout is compared in milliseconds against the saved System.currentTimeMillis value.
    // With mfaOriginTimeout 600000, an origin saved more than ten minutes ago times out. Without
    // the property, an origin never times out. A non-numeric value prints a message and leaves the
    // origin valid.
    if (props0.get("mfaOriginTimeout") != null) {
      String str = (String) props0.get("mfaOriginTimeout");
      try {
        Integer tout = Integer.parseInt(str);
        Long t = (Long) userOrigins.get(originKey);
        if (System.currentTimeMillis()-tout.intValue() > t) {
          timedOut = true;
        }
      } catch (Exception ex) {
        System.out.println("invalid mfaOriginTimeout");
      }
    }
    // A timed-out origin is dropped and the factor's flag cleared in every track, so the user is
    // prompted. A live origin sets the flag in every track instead.
    if (timedOut) {
      userOrigins.remove(originKey);
      Login.removeInAllTracks(req.mLongTerm, mfaType);
    } else {
      if (props0.get("debugTOTP") != null) {
        System.out.println("skipping mfa due to recentMfaOrigin");
      }
      Login.setInAllTracks(req.mLongTerm, mfaType, "1");
    }
  }
  
  /**
   * Records the time at which this client IP passed mfaType for the logged-in user. The per-user
   * table inside UserProfile.mRecentMfaOrigin is created on first use and put back at the end.
   */
  public static void updateMfaOrigin(Request req, String mfaType) {
    Properties props0 = ContextManager.getGlobalProperties(0);
    if (props0.get("saveMultiFactorOrigin") == null) return;
    ClientStruct cs = (ClientStruct) req.mCurrent.get("ClientStruct");
    String ipAddress = cs.getProperClientIp();
    if (ipAddress.equals("127.0.0.1")) return;
    UserProfile up = (UserProfile) req.mLongTerm.get("userProfile");
    String originKey = ipAddress+"-"+mfaType;
    if (UserProfile.mRecentMfaOrigin == null) {
      UserProfile.mRecentMfaOrigin = new Hashtable();
    }
    Hashtable userOrigins = (Hashtable) UserProfile.mRecentMfaOrigin.get(up.mLoginId);
    if (userOrigins == null) {
      userOrigins = new Hashtable();
    }
    userOrigins.put(originKey, System.currentTimeMillis());
    // Keeps at most five origins per authenticator. With five origins for this type already saved,
    // a sixth makes total 6, and the entry of that type with the earliest timestamp is removed.
    // Origins of other types count towards size but are never removed here.
    if (userOrigins.size() > 5) {
      String oldestKey = null;
      int total = 0;
      Enumeration<String> e = userOrigins.keys();
      while (e.hasMoreElements()) {
        String key = e.nextElement();
        if (key.endsWith(mfaType)) {
          Long t = (Long) userOrigins.get(key);
          Long t_time = 0L;
          if (oldestKey != null) {
            t_time = (Long) userOrigins.get(oldestKey);
          }
          if (t_time == 0 || t < t_time) {
            oldestKey = key;
          }
          total ++;
        }
      }
      if (total > 5) {
        userOrigins.remove(oldestKey);
      }
    }
    
    UserProfile.mRecentMfaOrigin.put(up.mLoginId, userOrigins);
  }
  /**
   * Lazily built cache of the three authenticators. Index 0 is email, 1 is TOTP and 2 is security
   * question, which the getters below and the tier order in checkMultifactor rely on.
   */
  static volatile MfaAuthTypeInterface[] MFA_AUTH_TYPES = null;
  /**
   * Without locking, first calls on several threads may each build an array; volatile makes the
   * last assignment visible to all threads. If a constructor throws, the array is still cached,
   * with null in that slot and in the ones after it.
   */
  public static MfaAuthTypeInterface[] getMfaAuthInstances() {
    if (MFA_AUTH_TYPES == null) {
      MfaAuthTypeInterface[] types = new MfaAuthTypeInterface[3];
      try {
        types[0] = (MfaAuthTypeInterface) EmailAuthenticator.class.getDeclaredConstructor().newInstance();
        types[1] = (MfaAuthTypeInterface) TotpAuthenticator.class.getDeclaredConstructor().newInstance();
        types[2] = (MfaAuthTypeInterface) SecurityQuestionAuthenticator.class.getDeclaredConstructor().newInstance();
      } catch (Exception ex) {
        ExceptionHandler.handleException(ex);
      }
      MFA_AUTH_TYPES = types;
    }
    return MFA_AUTH_TYPES;
  }
  public static MfaAuthTypeInterface getEmailAuthInst() {
    return getMfaAuthInstances()[0];
  }
  public static MfaAuthTypeInterface getTotpAuthInst() {
    return getMfaAuthInstances()[1];
  }
  public static MfaAuthTypeInterface getSecurityQuestionAuthInst() {
    return getMfaAuthInstances()[2];
  }
    
  /**
   * Runs when the form names an authenticator in mfaCode. mfaValue is copied into authCode and the
   * authenticator whose authName matches checks it. An unknown code does nothing.
   */
  public static void checkMfaAhead(Request req) {
    
    MfaAuthTypeInterface[] mfaAuthTypes = getMfaAuthInstances();  
    String mfaCode = (String) req.mCurrent.get("mfaCode");
    if (mfaCode != null) {
      String mfaValue = (String) req.mCurrent.get("mfaValue");
      req.mCurrent.put("authCode", mfaValue);
      for (int i = 0; i < mfaAuthTypes.length; i++) {
        if (mfaCode.equals(mfaAuthTypes[i].authName())) {
          mfaAuthTypes[i].checkAhead(req);
        }
      }
    }
  }
    
  /**
   * Returns true once a second enabled authenticator is found, so the user could switch methods.
   * The result is always false when mfaMustPassAllTypes is set, since then every type must be
   * passed anyway. The up argument is not read.
   */
  public static boolean userHasMultipleMfaEnabled(Request req, UserProfile up) {
    if (ContextManager.getGlobalProperties(0).get("mfaMustPassAllTypes") != null) return false;
    MfaAuthTypeInterface[] mfaAuthTypes = Login.getMfaAuthInstances();
    int count = 0;
    for (int i = 0; i < mfaAuthTypes.length; i++) {
      if (mfaAuthTypes[i].enabled(req)) {
        count ++;
        if (count > 1) {
          return true;
        }
      }
    }
    return false;
  }
    
  /**
   * Returns true when the session may proceed. Returns false after setting up the next required
   * factor and putting its authName in MfaRequired. Early returns, in order: multifactor disabled,
   * SKIPMFA already set, client IP in mfaIpExceptions, REST or SOAP requests without mobileApp,
   * and SAML users when samlUsesOwnMfa is set.
   */
  public static boolean checkMultifactor(Request req) {
    Properties props0 = ContextManager.getGlobalProperties(0);
    if (props0.get("enableMultiFactor") == null) {
      return true;
    }
    if (req.mLongTerm.get("SKIPMFA") != null) {
      return true;
    }
    
    ClientStruct cs = (ClientStruct) req.mCurrent.get("ClientStruct");
     
    // mfaIpExceptions is a comma list. "*" matches everyone. An entry that ends in "." once its
    // stars are removed is a prefix, so "10.1.*" becomes "10.1." and matches 10.1.4.7. Any other
    // entry must equal the IP. A match sets SKIPMFA, so later requests stop at the earlier check.
    if (props0.get("mfaIpExceptions") != null) {
      String ip = cs.getProperClientIp();
      String[] exceptions = Util.string2Array((String)props0.get("mfaIpExceptions"), ",");
      for (int i = 0; i < exceptions.length; i++) {
        String ex = exceptions[i];
        ex = ex.trim();
        if (ex.equals("*")) {
          req.mLongTerm.put("SKIPMFA", "1");
        
          return true;
        }
        ex = Util.replaceString(ex, "*", "");
        if (ex.endsWith(".") && ip.startsWith(ex)) {
          req.mLongTerm.put("SKIPMFA", "1");
          
          return true;
        }
        if (ip.equals(ex)) {
          req.mLongTerm.put("SKIPMFA", "1");
          return true;
        }
      }
    }
    
    String origPage = req.getAttribute("origPage");
    String externalActionType = req.getAttribute("ExternalActionType");
    if (  origPage.equals("com.other.RestHandler") 
       || externalActionType.equals("SOAPAction")
       ) {
      if (req.mCurrent.get("mobileApp") == null) { // mfa through rest - bypass mfa
        return true;
      }
    }
    
    if (cs != null && cs.mSamlUserId != null && props0.get("samlUsesOwnMfa") != null) {
      SamlHandler.log("User "+cs.mSamlUserId+" is saml user - skipping regular mfa");
      return true;
    }

    MfaAuthTypeInterface[] mfaAuthTypes = getMfaAuthInstances();
    
    int[] authTierOrdered = new int[] {1,0,2}; // totp first, then email, then security question
    
    // mfaTryAnotherMethod is the index of the authenticator the user is leaving. Starting after
    // its position in the tier order and wrapping round, the first other enabled authenticator
    // becomes the only one checked. Leaving 1 (TOTP) with email off and questions on skips index 0
    // and gives {2}. If none is enabled, the full order stays.
    int tryAnotherMethod = -1;
    try {
      tryAnotherMethod = Integer.parseInt((String) req.mCurrent.get("mfaTryAnotherMethod"));
    } catch (Exception e) { }
    
    if (tryAnotherMethod >= 0) {
      int previousTypeIndex = -1;
      for (int i = 0; i < authTierOrdered.length; i++) {
        if (authTierOrdered[i] == tryAnotherMethod) {
          previousTypeIndex = i;
          break;
        }
      }
      if (previousTypeIndex >= 0) {
        boolean found = false;
        int newTypeIndex = previousTypeIndex; 
        while (!found) {
          newTypeIndex ++;
          if (newTypeIndex > authTierOrdered.length-1) {
            newTypeIndex = 0;
          }
          if (newTypeIndex == previousTypeIndex) break;
          if (mfaAuthTypes[authTierOrdered[newTypeIndex]].enabled(req)) {
            found = true;
            authTierOrdered = new int[] {authTierOrdered[newTypeIndex]};
          }
        }
      }
    }
    
    // In tier order, each enabled factor may first be marked passed by checkRecentMfaOrigin. The
    // first factor still unmarked is set up, and the method returns false, so only one factor is
    // asked per request. Returns true once every enabled factor is marked.
    for (int i = 0; i < authTierOrdered.length; i++) {
      int authIndex = authTierOrdered[i];
      if (mfaAuthTypes[authIndex].enabled(req)) {
        checkRecentMfaOrigin(req, mfaAuthTypes[authIndex]);
        if (req.mLongTerm.get(mfaAuthTypes[authIndex].authName()) == null) {
      	  mfaAuthTypes[authIndex].setupAuth(req);
      	  req.mCurrent.put("MfaRequired", mfaAuthTypes[authIndex].authName());
      	  return false;
        }
      }
    }
    return true;
  }
    
	/**
	 * Handles logging in
	 * @param req Request
	 */
	@Override
	public void process(Request req) {
		// Before logging in, applies one-shot switches from the global properties:
		// resetAllPasswords (a new password, which may be blank), forceResetAllPasswords and
		// removeAllPasswordResets. The three keys are removed, and the server properties saved and
		// reloaded on every login, so each switch acts on one login only.
		String login = req.getAttribute("login");
		String password = req.getAttribute("password");
    try {
      Properties baseProps = ContextManager.getGlobalProperties(0);
      String resetAllPasswords = (String) baseProps.get("resetAllPasswords");
      boolean forceResetAllPasswords = baseProps.get("forceResetAllPasswords") != null;
      if (resetAllPasswords != null || forceResetAllPasswords) {
        resetAllPasswords(resetAllPasswords, forceResetAllPasswords);
      }
      String removeAllPasswordResets = (String) baseProps.get("removeAllPasswordResets");
      if (removeAllPasswordResets != null && removeAllPasswordResets.length() > 0) {
        removeAllPasswordResets();
      }
      baseProps.remove("resetAllPasswords");
      baseProps.remove("forceResetAllPasswords");
      baseProps.remove("removeAllPasswordResets");
      ContextManager.getConfigInfo(0).updateHashtable(ConfigInfo.SERVER, baseProps);
      ContextManager.getInstance().setGlobalProperties();
    } catch (Exception ex) {
      ExceptionHandler.handleException(ex);
    }
    
    // A failed login shows the default page and drops the session. On success, checkMultifactor
    // runs; its return value is not used here, but it leaves MfaRequired set when a factor is
    // still needed.
    if (! login(login, password, req)) {
      req.mCurrent.put("page", HttpHandler.getInstance().mDefault);
      SessionTable.removeSessionId(req);
    } else {
      checkMultifactor(req);
    }
	}
  
  /**
   * encodes password with SHA, prefixed with $1
   * @param password
   * @return Encoded password
   */
  public static String shaCrypt(String password) throws NoSuchAlgorithmException {
    // "SHA" selects SHA-1 from the standard providers. The digest is Base64 encoded and prefixed
    // with "$1", the marker authenticate uses to choose this comparison.
    MessageDigest md = MessageDigest.getInstance("SHA");
    md.update(password.getBytes());
    byte[] results = md.digest();
    return "$1"+(new String(Utils.base64Encode(results)));
  }
  
  /**
   * gets best encryption for a password
   * @param password - plain text password
   * @return encrypted password
   */
  public static String getEncryptedPassword(String password) {
    // jcrypt.crypt is used only when the SHA algorithm is unavailable; authenticate recognises its
    // output by a leading "AA".
    try {
      return shaCrypt(password);
    } catch (NoSuchAlgorithmException ex) {
   	  return jcrypt.crypt("", password);
    }
  }
	
	/**
	 * authenticates a user.
	 *
	 * @param login Login ID
	 * @param password Password
	 * @return true if match, false if no match
	 */
	public static boolean authenticate(Request req, String login, String password) {
    // Tries each track in turn and succeeds on the first match. For REST requests (page
    // com.other.RestHandler), only the track named by the request is checked.
    Enumeration e = ContextManager.getContextList();
    while (e.hasMoreElements()) {
      Integer i = (Integer) e.nextElement();
      if ("com.other.RestHandler".equals(req.getAttribute("page"))) {
        int desiredContext = ContextManager.getContextId(req);
        if (i.intValue() != desiredContext) continue;
      }
      boolean ret = authenticate(req, login, password, i.intValue());
      if (ret) return true;
    }
    return false;
	}
	
	/**
	 * authenticates a user.
	 *
	 * @param login Login ID
	 * @param password Password
   * @param contextId Track ID
	 * @return true if match, false if no match
	 */
	public static boolean authenticate(Request req, String login, String password, int contextId) {
    // A null login always fails, and a null password is compared as blank.
    Hashtable h = ContextManager.getConfigInfo(contextId).getHashtable(ConfigInfo.USERS);
    if (login == null) {
      return false;
    }
    if (password == null) {
      password = "";
    }
    // With loginIgnoreCase, the stored key replaces the input, so input "jsmith" matches a stored
    // "JSmith". When no key matches, a SAML user on the accessReviewTrackId track who has
    // BYPASS_LOGIN set and passes the CustomPage check gets CBI_ACCESS_REVIEWER and true. That
    // branch otherwise continues with the SAML ID as login, and any other unmatched login fails.
    Properties props = ContextManager.getGlobalProperties(contextId);
    if (props.get("loginIgnoreCase") != null) {
      String actual = getUserIgnoreCase(login, h);
      if (actual != null) {
        login = actual;
      } else {
        ClientStruct cs = (ClientStruct) req.mCurrent.get("ClientStruct");
    	  int accessReviewTrack = -1;
    	  try {
    	    accessReviewTrack = Integer.parseInt(ContextManager.getGlobalProperties(0).getProperty("accessReviewTrackId"));
    	  } catch (Exception e) { }
    	  if (accessReviewTrack >= 0 && contextId == accessReviewTrack && cs != null && cs.mSamlUserId != null) {
    	    login = cs.mSamlUserId;
    	    if (req.mLongTerm.get(Login.BYPASS_LOGIN) != null) {
    	      if (CustomPage.processCbiAccessReviewCheckIfReviewerExists(contextId, login, login)) {
    	        SamlHandler.log("Access reviewer "+login+" - SAML bypass login, setting longTerm ["+req.getAttribute("CONTEXT")+"/"+req.getAttribute("page")+"]");
    	        req.mLongTerm.put(CustomPage.CBI_ACCESS_REVIEWER, "1");
    	        return true;
    	      }
    	    }
        } else {
          return false;
        }
      }
    }
		String userInfo = (String) h.get(login);
		if (userInfo != null) {
      // BYPASS_LOGIN in the long-term table accepts any login present in this track, without
      // checking the password.
      if (req.mLongTerm.get(BYPASS_LOGIN) != null) {
        return true;
      }
      String actualPassword = null;
      int index = userInfo.indexOf("||");
      actualPassword = userInfo;
      String type = "";
      if (index >= 0) {
        actualPassword = userInfo.substring(0, index);
        type = userInfo.substring(index+2);
      }
      
      // The stored form chooses the comparison. A value starting "AA" is compared as jcrypt
      // output, and a value starting "$1" as shaCrypt output. Anything else must equal the typed
      // password, so a stored "secret" matches "secret" on the first branch; a plain value that
      // does not equal it falls to the SHA comparison and fails.
      if (! actualPassword.startsWith("$1") && actualPassword.indexOf("AA") != 0 && password.equals(actualPassword)) {
        return true;
      } else
      if (actualPassword.indexOf("AA") == 0) {
        return actualPassword.equals(jcrypt.crypt("", password));
      } else {
        try {
      	    return actualPassword.equals(shaCrypt(password));
      	} catch (NoSuchAlgorithmException ex) {
      	  ExceptionHandler.handleException(ex);
        	return false;
      	}
      }
		}
		return false;
	}
	
	/**
	 * Set by the first failed load of authenticationClass, so its warning and stack trace are
	 * reported once per run.
	 */
	static boolean alreadCaughtException = false;
	
	/**
	 * authenticates a user, possibly using a custom class for authentication
	 *
	 * @param req Request
	 * @param login Login ID
	 * @param password Password
	 * @return true if match, false if no match
	 */
	public static boolean callAuthenticate(Request req, String login, String password) {
    // Calls a static authenticate(Request, String, String) by reflection on the class named by
    // authenticationClass, or on this class when that is unset or fails to load.
    // CUSTOM_AUTHENTICATION is set when the custom class loads, and login then grants every track
    // unless an external track list applies. Any failure returns false.
    ClientStruct cs = (ClientStruct) req.mCurrent.get("ClientStruct");
	  String className = "com.other.Login";
	  try {
    	Properties props = ContextManager.getGlobalProperties(0);
	  	String otherClassName = (String) props.get("authenticationClass");
	  	if ((otherClassName != null) && (otherClassName.length() > 0)) {
	  		try {
	  			ZipReader.getInstance().loadClass(otherClassName);
	  			className = otherClassName;
	  			req.mLongTerm.put(CUSTOM_AUTHENTICATION, "1");
	  		} catch (Exception noClass) {
	  			if (! alreadCaughtException) {
	  				alreadCaughtException = true;
	  				ExceptionHandler.addMessage("Warning: Loading of "+otherClassName+" authentication class "
	  					+"failed. You may need to upgrade to a newer version of Java. Please contact"
	  					+" support@vendor.example if you require assistance.\n");
	  				ExceptionHandler.handleException(noClass);
	  			}
	  		}
	  	}
	  	Class cls = ZipReader.getInstance().loadClass(className);
	  	// The LDAP class is called the same way but CUSTOM_AUTHENTICATION is removed, so login
	  	// decides track access through its external or per-track checks instead of granting every
	  	// track.
	  	if (className.equals("selroria.mod.ldap.Ldap")) {
	  		req.mLongTerm.remove(CUSTOM_AUTHENTICATION);
	  		Class args[] = new Class[3];
	  		args[0] = Request.class;
	  		args[1] = String.class;
	  		args[2] = String.class;
	  		Object obj[] = new Object[3];
	  		obj[0] = req;
	  		obj[1] = login;
	  		obj[2] = password;
	  		Method mtd = cls.getMethod("authenticate", args);
	  		Boolean ret = (Boolean) mtd.invoke(null, obj);
	  		return ret.booleanValue();
	  	} else {
	  		Class args[] = new Class[3];
	  		args[0] = Request.class;
	  		args[1] = String.class;
	  		args[2] = String.class;
	  		Object obj[] = new Object[3];
	  		obj[0] = req;
	  		obj[1] = login;
	  		obj[2] = password;
	  		Method mtd = cls.getMethod("authenticate", args);
	  		Boolean ret = (Boolean) mtd.invoke(null, obj);
	  		return ret.booleanValue();
	  	}
	  } catch (InvocationTargetException ex) {
      // A LongRunningError thrown inside the called method is rethrown unchanged rather than
      // counted as a failed login. Other errors are reported, both the cause and the wrapper, and
      // end in false.
      if (ex.getTargetException().getClass().equals(LongRunningError.class)) {
        throw (LongRunningError) ex.getTargetException();
      }
	    ExceptionHandler.addMessage("Login failed: "+className);
	    ExceptionHandler.handleException(ex.getCause());
	    ExceptionHandler.handleException(ex);
	  } catch (Exception e) {
	    ExceptionHandler.handleException(e);
	  }
		return false;
	}
	
  public static void checkOverUserLimits(Request req) {
    return;
  }
  
	/**
	 * Checks whether the user limits of the license have been exceeded and
	 * sets or removes the admin notice accordingly.
	 * @param req Request
	 * @see License#checkUserLimits()
	 */
	public static void checkOverUserLimitsOLD(Request req) {
	  // Only tables holding ADMIN are changed, and the method needs longTermTable in the request's
	  // long-term table.
	  License.getInstance().checkUserLimits();
	  Hashtable longTermTable = (Hashtable) req.mLongTerm.get("longTermTable");
		Enumeration e = longTermTable.elements();
	  while (e.hasMoreElements()) {
	    Hashtable longTerm = (Hashtable) e.nextElement();
		  if (longTerm.get("ADMIN") != null) {
        if (License.mOverUserLimits) {
  		    longTerm.put("ADMINNOTICE", OVER_USERLIMIT_NOTICE);
        } else {
          longTerm.remove("ADMINNOTICE");
        }
  		}
	  }
	}
	
  /**
   * For enterprise licences, registers the enterprise module when its database admin class cannot
   * be loaded, then puts the database admin links into every track's table. Any exception or
   * ClassFormatError is swallowed, which leaves those links unset.
   */
  public static void checkForEnterprise(Request req) {
    if (! License.getInstance().isEnterpriseLicensed()) {
      return;
    }
    try {
    	try {
    		ZipReader.getInstance().loadClass("selroria.db.AdminDatabase");
    	} catch (Exception ex) {
    		// database module not loaded, add it to the active module list
    		Properties props = ContextManager.getGlobalProperties(0);
        Login.addModuleToList(props, "enterprise");
    	}
    	Hashtable longTermTable = (Hashtable) req.mLongTerm.get("longTermTable");
  		Enumeration e = longTermTable.elements();
  	  while (e.hasMoreElements()) {
  	    Hashtable longTerm = (Hashtable) e.nextElement();
      	longTerm.put("ADMINDATABASE", "<A HREF=\"<SUB URLADD>&page=selroria.db.AdminDatabase\"><SUB sAdminDatabase></a>");
      	longTerm.put("SKIN6_ADMINDATABASE", "aI(\"text=<nobr><SUB sAdminDatabase></nobr>;url=<SUB URLADD>&page=selroria.db.AdminDatabase;\");");
    	}
    } catch (Exception ex) {
    } catch (ClassFormatError cfe) { }
  }

	/**
	 * Checks to see if ATS has LDAP support.
	 * @param req Request
	 */
  public static boolean checkForLdap(Request req) {
  	// Returns whether LDAP is licensed. As a side effect, it makes the LDAP class the default
  	// authenticationClass and registers the ldap module when ActiveModules lacks it and the class
  	// fails to load. login runs this before callAuthenticate, so that setting applies to the same
  	// login.
  	if (! License.getInstance().isLdapLicensed()) {
  		return false;
  	}
		Properties props = ContextManager.getGlobalProperties(0);
  	if (props.get("authenticationClass") == null) {
  		props.put("authenticationClass", "selroria.mod.ldap.Ldap");
  	}
  	String am = (String) props.get("ActiveModules");
  	if ((am == null) || (am.indexOf("ldap") == -1)) {
      try {
      	try {
      		ZipReader.getInstance().loadClass("selroria.mod.ldap.Ldap");
      	} catch (NoClassDefFoundError ncdf) {
      		ExceptionHandler.addMessage("Warning: Loading of ldap module failed."
      			+" You may need to upgrade to a newer version of Java."
      			+" Please contact support@vendor.example if you require assistance.\n");
      		ExceptionHandler.handleException(ncdf);
      	} catch (Exception ex) {
      		// ldap module not loaded, add it to the active module list
      		Login.addModuleToList(props, "ldap");
            
      	}
      } catch (Exception ex) {
      } catch (ClassFormatError cfe) { }
  	}
  	return true;
  }
  
  public static void addLdapToDropdown(Request req) {
  	// Puts the LDAP admin links into every track's table for LDAP licences.
  	// createAdminMegaMenuDrop and the other menu builders refer to these keys.
  	if (! License.getInstance().isLdapLicensed()) {
  		return;
  	}
    try {
    	Hashtable longTermTable = (Hashtable) req.mLongTerm.get("longTermTable");
  		Enumeration e = longTermTable.elements();
  	  while (e.hasMoreElements()) {
  	    Hashtable longTerm = (Hashtable) e.nextElement();
      	longTerm.put("ADMINLDAP", "<A HREF=\"<SUB URLADD>&page=selroria.mod.ldap.AdminLdap\"><SUB sAdminLdap></a>");
      	longTerm.put("SKIN6_ADMINLDAP", "aI(\"text=<nobr><SUB sAdminLdap></nobr>;url=<SUB URLADD>&page=selroria.mod.ldap.AdminLdap;\");");
    	}
    } catch (Exception ex) {
    }
  }

  public static void addLookupToDropdown(Request req) {
    // The lookup admin link appears only when lookupConfig.cfg exists, resolved against the
    // process working directory.
    File f = new File("lookupConfig.cfg");
    if (! f.exists()) {
  		return;
  	}
  	try {
    	Hashtable longTermTable = (Hashtable) req.mLongTerm.get("longTermTable");
  		Enumeration e = longTermTable.elements();
  	  while (e.hasMoreElements()) {
  	    Hashtable longTerm = (Hashtable) e.nextElement();
      	longTerm.put("ADMINLOOKUP", "<A HREF=\"<SUB URLADD>&page=com.other.AdminFieldLookup\">Field Lookup</a>");
      	longTerm.put("SKIN6_ADMINLOOKUP", "aI(\"text=<nobr>Field Lookup</nobr>;url=<SUB URLADD>&page=com.other.AdminFieldLookup;\");");
    	}
    } catch (Exception ex) {
    }
  }

  /**
   * Appends the name to the space-separated ActiveModules list, saves and reloads the server
   * properties and re-initialises modules. The presence test is a substring match, so a name
   * contained in any listed module counts as present and nothing is saved.
   */
  public static void addModuleToList(Properties props, String name) throws Exception {
    String am = (String) props.get("ActiveModules");
    if (am == null) {
      am = name;
    } else {
      if (am.indexOf(name) != -1) {
        return;
      }
      am = am+" "+name;
    }
    props.put("ActiveModules", am);
    ContextManager.getConfigInfo(0).updateHashtable(ConfigInfo.SERVER, props);
    ContextManager.getInstance().setGlobalProperties();
    BugTrack.initializeModules();
  }
  
  /**
   * Creates skin14 menu stuff
   */
  public static void skin14Stuff(Request req) {
    // Skin 14 gets the mega menu admin drop, plus a language link when enableLanguageLinks is set.
    req.mLongTerm.put("SKIN14_ADMINMEGAMENUDROP", createAdminMegaMenuDrop(req));   
    Properties props0 = ContextManager.getGlobalProperties(0);
    if (props0.get("enableLanguageLinks") != null) {
      req.mLongTerm.put("SKIN14_CHANGELANGUAGE", "<li><a href=\"<SUB URLADDWITHOUTCONTEXT>&page=com.other.ChangeLanguage&CONTEXT=<SUB CONTEXT>\"><i class=\"mini_icon ic_tab\"></i><SUB sChangeLanguage></a></li>");
    }
  }

  public static void skin15Stuff(Request req, String mySkin) {
    // SKIN15 gets the older list dropdown; every other caller gets the SKIN16 one.
    if ("SKIN15".equals(mySkin)) {
      createSkin15AdminDropdown(req);
    } else {
      createSkin16AdminDropdown(req);
    }
    Properties props0 = ContextManager.getGlobalProperties(0);
    if (props0.get("enableLanguageLinks") != null) {
      req.mLongTerm.put("SKIN15_CHANGELANGUAGE", "<li><a href=\"<SUB URLADDWITHOUTCONTEXT>&page=com.other.ChangeLanguage&CONTEXT=<SUB CONTEXT>\"><i class=\"mini_icon ic_tab\"></i><SUB sChangeLanguage></a></li>");
    }
    String lang = ConfigInfo.getLanguage(req);
    // SKIN15DEFAULTHELPMENU is set to a blank for any non-empty language other than the literal
    // "lang", and removed otherwise.
    if ((!"lang".equals(lang))&&(lang.length() != 0)) {
    	req.mLongTerm.put("SKIN15DEFAULTHELPMENU", " ");
    } else {
      req.mLongTerm.remove("SKIN15DEFAULTHELPMENU");
    }
  }
  
  /**
   * Creates session/language menus for skin11/13
   */
  public static void createSkin11Drops(Request req, int contextCount) {
    // Builds the markup for skins 11 and 13: the session menu (language, profile, logout), an
    // optional experimental search menu, the track and dashboard menu, and the admin menu, each as
    // a long-term value.
    Properties props0 = ContextManager.getGlobalProperties(0);
    Properties props = ContextManager.getGlobalProperties(req);
    StringBuffer sb = new StringBuffer();
    sb.append("<ul id=\"menu\" class=\"menuSessionOptions\">");
    sb.append("<li style=\"top: -17px; xright: 20px; margin: 0px;\"><a href=\"#\"><img style=\"border: 0\" src=\"com/other/img/options.png\"></a>");
    sb.append("  <div class=\"dropdown_1column align_right\">");
    sb.append("    <div class=\"col_1\"><h2><SUB sSessionOptions></h2>");
		sb.append("<a class=\"iPad\" href=\"#\" onclick=\"iPadMenuClose(this);\"></a>");
    sb.append("<ul class=\"greybox\">");
    if (props0.get("enableLanguageLinks") != null) {
      sb.append("<li><a href=\"<SUB URLADDWITHOUTCONTEXT>&page=com.other.ChangeLanguage&CONTEXT="+ContextManager.getContextId(req)+"\"><img style=\"border:0;vertical-align: middle;\" src=\"com/other/img/changeLanguage.png\">&nbsp;&nbsp;<SUB sChangeLanguage></a></li>");
    }
    sb.append("<li><a href=\"<SUB URLADDWITHOUTCONTEXT>&page=com.other.EditProfile&CONTEXT="+ContextManager.getContextId(req)+"\"><img style=\"border:0;vertical-align: middle;\" src=\"com/other/img/configure.png\">&nbsp;&nbsp;<SUB sEditProfile></a></li>");
    sb.append("<li><a href=\"<SUB URLADDWITHOUTCONTEXT>&page=com.other.Logout&CONTEXT="+ContextManager.getContextId(req)+"\"><img style=\"border:0;vertical-align: middle;\" src=\"com/other/img/logout.png\">&nbsp;&nbsp;<SUB sLogout></a></li>");
    sb.append("</ul>");
    sb.append("</div>");
    sb.append("</div>");
    sb.append("</li>");
    sb.append("</ul>");
    req.mLongTerm.put("skin11SessionOptions", sb.toString());
    req.mLongTerm.put("SKIN11MENU_SEARCH", "<SUB SKIN11MENU_SEARCHFORM>");
    // EXPERIMENTAL set to "1" replaces the plain search form tag with a dropdown that wraps the
    // same form and links to advanced search.
    if ("1".equals((String) props.get("EXPERIMENTAL"))) {
      sb = new StringBuffer();
      sb.append("<ul id=\"menu\" class=\"menuSessionOptions\">");
      sb.append("<li style=\"top: -14px; xright: 30px; margin: 0px; padding: 4px 0px 4px 15px;\"><a href=\"#\"><img style=\"border: 0;vertical-align:top;\" src=\"com/other/img/search.png\"></a>");
      sb.append("  <div class=\"dropdown_1column align_right\" style=\"width: 500px;\">");
      sb.append("    <div class=\"col_1\" style=\"width: 95%;\"><h2><SUB sSearchOptions></h2>");
      sb.append("<a class=\"iPad\" href=\"#\" onclick=\"iPadMenuClose(this);\"></a>");
      sb.append("<ul class=\"greybox\">");
      sb.append("</ul><div style='text-align:center;width:100%;'><SUB SKIN11MENU_SEARCHFORM><br><br><br><br><div style='text-align:right'><span class=labelspace><a HREF=\"<SUB URLADD>&page=com.other.Filter\"><SUB sAdvancedSearch>/<SUB sFilters></a></span></div><br><p></div>");
      sb.append("</div>");
      sb.append("</div>");
      sb.append("</li>");
      sb.append("</ul>");      
      sb.append("<SUB SKIN11MENU_SIMPLESEARCHFORM>");
      req.mLongTerm.put("SKIN11MENU_SEARCH", sb.toString());
    }
    sb = new StringBuffer();
    // More than one track adds a switcher filled from skin11SwitchContext. When neither the
    // switcher nor the dashboard applies, SKIN11MENU_TOPRIGHT is set to a blank instead of
    // building the menu.
    if (contextCount > 1) {
      sb.append("<li><div><a href=\"#\"><SUB sSwitchTrack></a></div>");
      sb.append("  <div class=\"dropdown_2columns align_right\">");
      sb.append("<SUB skin11SwitchContext>");
      sb.append("</div>");
      sb.append("</li>");
    }
		if ( (props0.get("disableDashboard") == null) && (! "1".equals(req.mLongTerm.get("DASHBOARD_DISABLED"))) ) {
  	  sb.append("<li class=\"rounded-corners\"><SUB SKIN11_M_DASHBOARD></li>");
  	}
    if (sb.length() > 0) {
      StringBuffer sbFull = new StringBuffer("<ul id=\"menu\" class=\"menuTrackOptions\">");
      sbFull.append(sb);
      sbFull.append("</ul>");
      req.mLongTerm.put("SKIN11_RELATIONSHIP", sbFull.toString());
      req.mLongTerm.remove("SKIN11MENU_TOPRIGHT");
    } else {
      req.mLongTerm.put("SKIN11MENU_TOPRIGHT", " ");
    }
    
    // typeOfAdminMenu chooses between an accordion, a single link to the admin menu page, and the
    // CSS dropdown, which is the default.
    if ("accordion".equals((String) props.get("typeOfAdminMenu"))) {
      req.mLongTerm.put("SKIN11_M_SEP_ADMINMENU", createAccordionAdminMenu(req));
    } else if ("anchor".equals((String) props.get("typeOfAdminMenu"))) {
      req.mLongTerm.put("SKIN11_M_SEP_ADMINMENU", "<div class=skin11menuLinks style='padding:0px;'><span class=labelspace><a href='<SUB URLADD>&page=com.other.AdminMenu'><SUB sAdminMenu></a><span></div>");
    } else {
      req.mLongTerm.put("SKIN11_M_SEP_ADMINMENU", createCssAdminMenu(req));
    }
  }
  
  /**
   * creates admin menu drop down from groupings
   * @param req Request
   */
  public static String createAdminMegaMenuDrop(Request req) {
  	// Builds one nav tab and one panel per admin grouping, in order; the first tab is current and
  	// later panels start hidden. Database, backup and shutdown entries become substitution tags
  	// filled only for allowed users. The simpleBI entry is dropped unless SIMPLEBI is set.
  	StringBuffer nav = new StringBuffer();
    StringBuffer panels = new StringBuffer();
    for (int g = 0; g < AdminMenu.mAdminGroupings.length; g++) {
    	nav.append("<li><a href=\"#section"+g+"\"");
    	if (g == 0) {
    	  nav.append(" class=\"current\"");
    	}
    	nav.append(">"+AdminMenu.mAdminGroupings[g]+"</a></li>\n");
    	panels.append("<div id=\"section"+g+"\"");
    	if (g>0) {
        panels.append(" class=\"mgmenu_tabs_hide\"");
    	}
    	panels.append(">\n<ul>\n");
    	String menus[] = AdminMenu.mAdminGroupingMenus[g];
    	for (int m = 0; m < menus.length; m++) {
      	if (menus[m].contains("AdminDatabase")) {
      	  panels.append("  <SUB ADMINDATABASE>");
      	} else if (menus[m].contains("AdminBackup")) {
          panels.append("  <SUB ADMINBACKUPS>");
        } else if (menus[m].contains("AdminShutdown")) {
          panels.append("  <SUB ADMINSHUTDOWN>");
        } else {
          if (menus[m].endsWith("AdminSimpleBi")) {
            Properties props0 = ContextManager.getGlobalProperties(0);
            if (props0.get("SIMPLEBI") == null) continue;
          }
          panels.append("  <li><a HREF=\"<SUB URLADD>&page="+menus[m]+"\">"+AdminMenu.mAdminMenuTable.get(menus[m])+"</a></li>");
        }
    	}
    	// Grouping 0 ends with the extra general options tag. Grouping 2 also gets the lookup and
    	// LDAP tags, which stay unset unless addLookupToDropdown or addLdapToDropdown filled them.
    	if (g == 0) {
    	  panels.append("<SUB sExtraGeneralOptions>");
    	}
    	if (g == 2) { // using this to insert admin lookup
        panels.append("<SUB ADMINLOOKUP>");
        panels.append("<SUB ADMINLDAP>");
    	}
    	panels.append("</ul></div>\n");
    }
  	return "<ul class=\"mgmenu_tabs_nav\">\n" + nav.toString() + "</ul>\n<div class=\"mgmenu_tabs_panels\">\n" + panels.toString() 
  	  + "</div>";
  }
  
	/**
   * creates admin menu from groupings
   * @param req Request
   */
  public static String createCssAdminMenu(Request req) {
    // Uses the same grouping walk as the mega menu, but as CSS dropdown columns headed by grouping
    // names, under a top link to the admin menu page.
    StringBuffer sb = new StringBuffer();
    sb.append("<ul id=\"menu\" class=\"menuAdminOptions\">");
    sb.append("<li><a href=\"<SUB URLADD>&page=com.other.AdminMenu\"><SUB sAdminMenu></a>");
    sb.append("<div class=\"dropdown_4columns align_middle\" style=\"left: -390px;\">\n");
    for (int g = 0; g < AdminMenu.mAdminGroupings.length; g++) {
      sb.append("<div class=\"col_1\">");
      sb.append("<h2>"+AdminMenu.mAdminGroupings[g]+":</h2>");
      sb.append("<ul>");
      String menus[] = AdminMenu.mAdminGroupingMenus[g];
      for (int m = 0; m < menus.length; m++) {
        if (menus[m].contains("AdminDatabase")) {
          sb.append("  <SUB ADMINDATABASE>");
        } else if (menus[m].contains("AdminBackup")) {
          sb.append("  <SUB ADMINBACKUPS>");
        } else if (menus[m].contains("AdminShutdown")) {
          sb.append("  <SUB ADMINSHUTDOWN>");
        } else {
          if (menus[m].endsWith("AdminSimpleBi")) {
            Properties props0 = ContextManager.getGlobalProperties(0);
            if (props0.get("SIMPLEBI") == null) continue;
          }
          sb.append("  <li><a HREF=\"<SUB URLADD>&page="+menus[m]+"\">"+AdminMenu.mAdminMenuTable.get(menus[m])+"</a>");
        }
        // An extra paragraph break follows the AdminAnonQuery entry, so a gap opens after it in
        // its column.
        if (menus[m].contains("AdminAnonQuery")) {
          sb.append("  <p>");
        }
      }
      if (g == 0) {
        sb.append("<SUB sExtraGeneralOptions>");
      }
      if (g == 2) { // using this to insert admin lookup/ldap
        sb.append("<SUB ADMINLOOKUP>");
        sb.append("<SUB ADMINLDAP>");
      }
      sb.append("</ul>");
      sb.append("</div>\n");
    }
    sb.append("</div>");
    sb.append("</li>");
    sb.append("</ul>\n");
    return sb.toString();
  }
    
  /**
   * creates skin15 admin dropdown
   * @param req Request
   */
  public static void createSkin15AdminDropdown(Request req) {
    // Builds the collapsible per-grouping admin dropdown by string concatenation and stores it as
    // SKIN15ADMINMENU. Each grouping's list has id admin_g, the target of its toggle link.
    String dd = new String();
    dd += "<!-- admin menu -->\n";
    dd += "<li class=\"dropdown-short Xxs-hover xfit-padding\">\n";
    dd += "<a data-toggle=\"dropdown\" href=\"javascript:;\" class=\"dropdown-toggle\" data-tippy-content=\"<SUB sAdminMenu>\"><SUB SKIN15_ICON_ADMIN><span class='caret hidden-lg hidden-md hidden-sm'></span></a>\n";
    dd += "<ul class=\"dropdown-menu\">\n";
    dd += "<li class=\"dropdown-header\"><a href='<SUB URLADD>&page=com.other.AdminMenu'><SUB sAdminMenu></a></li><li class=\"divider\"></li>";
    for (int g = 0; g < AdminMenu.mAdminGroupings.length; g++) {
      dd += "<li class=\"dropdown-header dropdown-left-onclick caret-left no-fix\">";
      dd += "<a href=\"javascript:void(0);\" data-toggle=\"collapse\" data-target=\"#admin_"+g+"\" class=\"dropdown-toggle collapsed\">"+AdminMenu.mAdminGroupings[g]+"<span class=\"desc\"></span></a>";
      dd += "<ul id='admin_"+g+"' class=\"dropdown-menu collapse\" id=\"admin_"+g+"\">";
      String menus[] = AdminMenu.mAdminGroupingMenus[g];
      for (int m = 0; m < menus.length; m++) {
        if (menus[m].contains("AdminDatabase")) {
          dd += "<li><SUB ADMINDATABASE></li>";
        } else if (menus[m].contains("AdminBackup")) {
        	dd += "<li><SUB ADMINBACKUPS></li>";
        } else if (menus[m].contains("AdminShutdown")) {
        	dd += "<li><SUB ADMINSHUTDOWN></li>";
        } else {
          if (menus[m].endsWith("AdminSimpleBi")) {
          	Properties props0 = ContextManager.getGlobalProperties(0);
          	if (props0.get("SIMPLEBI") == null) continue;
          }
          dd += "<li><a class='xadvancedSmaller' href=\"<SUB URLADD>&page="+menus[m]+"\">"+AdminMenu.mAdminMenuTable.get(menus[m])+"</a></li>";
        }
      }
      if (g == 0) {
        dd += "<li><SUB sExtraGeneralOptions></li>";
      }
      if (g == 2) {
        dd += "<li><SUB ADMINLOOKUP></li>";
    	  dd += "<li><SUB ADMINLDAP></li>";
      }
      dd += "</ul>";
      dd += "</li>";      
    }
    dd += "</ul>\n";
    dd += "</li>\n";      
    req.mLongTerm.put("SKIN15ADMINMENU", dd);      
  }
  
  /**
   * creates skin16 admin dropdown
   * @param req Request
   */
  public static void createSkin16AdminDropdown(Request req) {
    // Unlike the other builders, this reads the database, backup, shutdown, lookup and LDAP values
    // through req.getAttribute while building, and leaves an entry out when its value is empty.
    // The other builders always emit the tag. The result is stored as SKIN16ADMINMENU.
    String dd = new String();
    dd += "<!-- admin menu -->\n";
    dd += "<div class='nav-item dropdown dropleft'>\n";
    dd += "<a class=\"dropdown-toggle stopCaret collapsed\" href=\"#adminDropdown\" data-toggle=\"collapse\" aria-haspopup=\"true\" aria-expanded=\"false\" data-tippy-content=\"<SUB sAdminMenu>\"><SUB SKIN15_ICON_ADMIN> <span class=\"caret mr-0 me-0\"></span></a>\n";
    dd += "<div class=\"dropdown-menu collapse p-3\" id=\"adminDropdown\">\n";
    dd += "  <div class=\"dropdown-item\"><a class=\"w-100\" href='<SUB URLADD>&page=com.other.AdminMenu'><SUB sAdminMenu> - <SUB sBug></a></div>\n";
    dd += "  <div class=\"dropdown-divider m-1\"></div>\n";
    for (int g = 0; g < AdminMenu.mAdminGroupings.length; g++) {
      dd += "  <div class=\"dropdown dropleft caret-before\">\n";
      dd += "    <a data-toggle=\"collapse\" href=\"#admin_"+g+"\" class=\"w-100 dropdown-toggle collapsed\" aria-expanded=\"false\">"+AdminMenu.mAdminGroupings[g]+"<span class=\"desc\"></span></a>\n";
      dd += "<div id='admin_"+g+"' class=\"dropdown-menu collapse p-3\">";
      String menus[] = AdminMenu.mAdminGroupingMenus[g];
      for (int m = 0; m < menus.length; m++) {
        String label = (String) AdminMenu.mAdminMenuTable.get(menus[m]);
        if (menus[m].contains("AdminDatabase")) {
          label = req.getAttribute("ADMINDATABASE");
          if (label.length() > 0) dd += "<div class=\"dropdown-item\"><SUB ADMINDATABASE></div>";
        } else if (menus[m].contains("AdminBackup")) {
        	label = req.getAttribute("ADMINBACKUPS");
        	if (label.length() > 0) dd += "<div class=\"dropdown-item\"><SUB ADMINBACKUPS></div>";
        } else if (menus[m].contains("AdminShutdown")) {
          label = req.getAttribute("ADMINSHUTDOWN");
        	if (label.length() > 0) dd += "<div class=\"dropdown-item\"><SUB ADMINSHUTDOWN></div>";
        } else {
          if (menus[m].endsWith("AdminSimpleBi")) {
          	Properties props0 = ContextManager.getGlobalProperties(0);
          	if (props0.get("SIMPLEBI") == null) continue;
          }
          dd += "<a class=\"dropdown-item\" href=\"<SUB URLADD>&page="+menus[m]+"\">"+label+"</a>";
        }
      }
      if (g == 0) {
        // The extra general options are expanded now with HttpHandler.subst, so an empty result
        // can be skipped.
        String extra = HttpHandler.subst("<SUB sExtraGeneralOptions>", req, null);
        if (extra.length() > 0) {
          dd += "<div class=\"dropdown-item\">"+extra+"</div>";
        }
      }
      if (g == 2) {
        String label = req.getAttribute("ADMINLOOKUP");
        if (label.length() > 0) dd += "<div class=\"dropdown-item\">"+label+"</div>";
        label = req.getAttribute("ADMINLDAP");
        if (label.length() > 0) dd += "<div class=\"dropdown-item\">"+label+"</div>";
      }
      dd += "</div>";
      dd += "</div>";      
    }
    dd += "</div>\n";
    dd += "</div>\n";
    req.mLongTerm.put("SKIN16ADMINMENU", dd);      
  }
  
  /**
   * creates skin15 admin slideshow
   * @param req Request
   */
  public static void createSkin15AdminSlide(Request req) {
  	// Builds carousel indicators and slides, one per grouping, with the first marked active.
  	StringBuffer nav = new StringBuffer();
    StringBuffer panels = new StringBuffer();
    for (int g = 0; g < AdminMenu.mAdminGroupings.length; g++) {
    	nav.append("<li data-target=\"#carousel-example-generic\" data-slide-to=\""+g+"\"");
    	if (g == 0) {
    	  nav.append(" class=\"active\"");
    	}
    	nav.append("><a href=\"#\"><span class=\"hidden-xs desc\">"+AdminMenu.mAdminGroupings[g]+"</span></a></li>\n");
    	panels.append("<div class=\"item");
    	if (g==0) {
        panels.append(" active");
    	}
    	panels.append("\"><div class=\"embed-responsive embed-responsive-16by9\">");
    	String menus[] = AdminMenu.mAdminGroupingMenus[g];
    	for (int m = 0; m < menus.length; m++) {
      	if (menus[m].contains("AdminDatabase")) {
      	  panels.append("<div class=admincarousel>  <SUB ADMINDATABASE> </div>");
      	} else if (menus[m].contains("AdminBackup")) {
          panels.append("<div class=admincarousel>  <SUB ADMINBACKUPS> </div>");
        } else if (menus[m].contains("AdminShutdown")) {
          panels.append("<div class=admincarousel>  <SUB ADMINSHUTDOWN> </div>");
        } else {
          if (menus[m].endsWith("AdminSimpleBi")) {
            Properties props0 = ContextManager.getGlobalProperties(0);
            if (props0.get("SIMPLEBI") == null) continue;
          }
          panels.append("<div class=admincarousel>  <li><a HREF=\"<SUB URLADD>&page="+menus[m]+"\">"+AdminMenu.mAdminMenuTable.get(menus[m])+"</a></li> </div>");
        }
    	}
    	if (g == 0) {
    	  panels.append("<div class=admincarousel><SUB sExtraGeneralOptions> </div>");
    	}
    	if (g == 2) {
    		panels.append("<div class=admincarousel><SUB ADMINLOOKUP> </div>");
    	  panels.append("<div class=admincarousel><SUB ADMINLDAP> </div>");
    	}
    	panels.append("</div></div>\n");
    }
    // Strips each <li> and turns each </li> into <br>, so the list items inside the slides show as
    // plain lines.
    String str = Util.replaceString(panels.toString(), "<li>", "");
    str = Util.replaceString(str, "</li>", "<br>");
  	req.mLongTerm.put("SKIN15ADMINNAV", "<ol class=\"carousel-indicators navbar-carousel-indicators h-divided\">\n" + nav.toString() + "</ol>\n");
  	req.mLongTerm.put("SKIN15ADMINPANELS", str);
  }
  
  /**
   * creates accordion admin menu from groupings
   * @param req Request
   */
	public static String createAccordionAdminMenu(Request req) {
	  // Returns the admin menu as a jQuery UI accordion with one collapsible section per grouping,
	  // all closed at start (active: false), below a link to the full admin menu page.
	  StringBuffer sb = new StringBuffer();
	  sb.append("<script>"
      + "    jQuery(function() {"
      + "    jQuery( \"#adminAccordion\" ).accordion({XheightStyle: \"content\", collapsible: true, active: false});"
      + "    });"
      + "    </script>");
	  sb.append("<style>.grouping a { padding:3px 0px;}</style>");
	  sb.append("<ul id=\"menu\" class=\"menuAdminOptions\">");
	  sb.append("<li><a href=# old=\"<SUB URLADD>&page=com.other.AdminMenu\"><SUB sAdminMenu></a>");
	  sb.append("  <div class=\"dropdown_1column xalign_right\" style='width: 250px; Xpadding: 2px;'>");
	  sb.append("  <a style=\"text-align:right;color:#bbbbbb;padding: 4px;\" HREF=\"<SUB URLADD>&page=com.other.AdminMenu\"><SUB sNotifyShowAll></a>");    
    // accordion start
    sb.append("  <div id=adminAccordion>");
    for (int g = 0; g < AdminMenu.mAdminGroupings.length; g++) {
      sb.append("<h3 style='margin:0px 0px'>"+AdminMenu.mAdminGroupings[g]+"</h3>");
      sb.append("<div class=grouping>");
	    String menus[] = AdminMenu.mAdminGroupingMenus[g];
	    for (int m = 0; m < menus.length; m++) {
	      if (menus[m].contains("AdminDatabase")) {
	        sb.append("  <SUB ADMINDATABASE>");
	      } else if (menus[m].contains("AdminBackup")) {
	        sb.append("  <SUB ADMINBACKUPS>");
	      } else if (menus[m].contains("AdminShutdown")) {
	        sb.append("  <SUB ADMINSHUTDOWN>");
	      } else {
	        if (menus[m].endsWith("AdminSimpleBi")) {
	          Properties props0 = ContextManager.getGlobalProperties(0);
	          if (props0.get("SIMPLEBI") == null) continue;
	        }
	        sb.append("  <a style=\"xpadding: 2px;\" HREF=\"<SUB URLADD>&page="+menus[m]+"\">"+AdminMenu.mAdminMenuTable.get(menus[m])+"</a>");
	      }
	    }
	    if (g == 0) {
	      sb.append("<SUB sExtraGeneralOptions>");
	    }
	    if (g == 2) {
	      sb.append("<SUB ADMINLOOKUP>");
	      sb.append("<SUB ADMINLDAP>");
	    }
      sb.append("</div>");
    }
    // accordion end
	  sb.append("</div>");
	  
	  sb.append("</div>");
	  sb.append("</li>");
	  sb.append("</ul>\n");
	  return sb.toString();
	}
  
	/**
	 * Default bootstrap version: 4 if Bootstrap4Fallback is set, otherwise 5.
	 */
	public static int defaultBsVersion(Properties props0) {
	  if ("1".equals((String) props0.get("Bootstrap4Fallback"))) return 4;
	  return 5;
	}
	
	public static void setBootstrap(Request req, int version, boolean longterm) {
		// Writes to the long-term table when longterm is true, otherwise only to this request's
		// current values. Version 0 blanks the scripts, and 3 and 4 load those versions. 5 loads
		// version 5 and removes BOOTSTRAP5_MODS, which the other versions set to a blank. Any
		// other number changes nothing.
		Hashtable h = req.mLongTerm;
    if (!longterm) {
      h = req.mCurrent;
    }    
	  if (version == 0) {
	    h.put("sBOOTSTRAP_TOGGLE", " ");
	    h.put("BOOTSTRAP5_MODS", " ");
		} else if (version == 3) {
	    h.put("sBOOTSTRAP_TOGGLE", "<SUB sJS_BOOTSTRAP3><SUB sJS_MEGANAVBAR>");
	    h.put("BOOTSTRAP5_MODS", " ");
		} else if (version == 4) {
			h.put("sBOOTSTRAP_TOGGLE", "<SUB sJS_BOOTSTRAP4><SUB sJS_MEGANAVBAR_BS4>");
	    h.put("BOOTSTRAP5_MODS", " ");
		} else if (version == 5) {
      h.put("sBOOTSTRAP_TOGGLE", "<SUB sJS_BOOTSTRAP5><SUB sJS_MEGANAVBAR_BS5>");
      h.remove("BOOTSTRAP5_MODS");
    }
	}

  public static void setupLoginBootstrap(Request req) {
    // The login page uses Bootstrap 3 for the current request only, so the session's own setting
    // is untouched.
    req.mLongTerm.remove("SKIN15_NAVSPACE");
    setBootstrap(req, 3, false);
    req.mCurrent.put("MENUGROUPSDIV", " ");
  }
  
  /** Sets items on the login page, such as the create account or 
   * reset password links.
   * @param req Request
   */
  public static void setUpLoginPage(Request req) {
    // checkServerSideScripting runs first, so a login with markup characters is removed before the
    // rest of the page is prepared.
    Properties props = ContextManager.getGlobalProperties(0);
    checkServerSideScripting(req);
    if (props.get("emailPassword") != null) {
      req.mLongTerm.put("emailPasswordLink", "<SUB sEmailPasswordText>");
    }
    if (props.get("createUserFromLoginPage") != null) {
      req.mLongTerm.put("createUserFromLoginPageLink", "<SUB sCreateUserFromLoginPageText>");
    }
    ChangeLanguage.setChangeLanguageString(req);
    Properties props0 = ContextManager.getGlobalProperties(0);
    if ("1".equals((String) props0.get("disableIMAGE"))) {
      req.mLongTerm.put("LOGINIMAGE", " ");
    }
    if (props0.get("enableLanguageLinks") == null) {
      req.mLongTerm.put("languageOptions", " ");
    }
    // Accessible mode blanks the help links on the login page as well.
    if (ContextManager.isAccessible(req)) { // hide help links
      req.mLongTerm.put("sTrialHelpLink", " ");
      req.mLongTerm.put("sHelpLink", " ");
		}
    setupLoginBootstrap(req);
  }
    
  /** Removes the supplied login if it contains characters usable for script or markup injection.
   * @param req Request
   */
  public static void checkServerSideScripting(Request req) {
    // Any of < > & " ' ( ) # % ; + - removes the whole login value rather than stripping the
    // characters. For example, "jean-luc" is removed as well.
    String login = (String) req.mCurrent.get("login");
    if (login != null) {
      if (    (login.indexOf("<") >= 0) 
           || (login.indexOf(">") >= 0)
           || (login.indexOf("&") >= 0)
           || (login.indexOf("\"") >= 0)
           || (login.indexOf("'") >= 0)
           || (login.indexOf("(") >= 0)
           || (login.indexOf(")") >= 0)
           || (login.indexOf("#") >= 0)
           || (login.indexOf("%") >= 0)
           || (login.indexOf(";") >= 0)
           || (login.indexOf("+") >= 0)
           || (login.indexOf("-") >= 0)
         ) {
        req.mCurrent.remove("login");
      }
    }
  }
  
  /**
   * Sets up user for specified track
   */
  public static void resetLongTermStuff(Request req, String login, Vector authenticateOk, String token) {
    // Rebuilds session state for every track in authenticateOk and picks the table left in
    // req.mLongTerm. The first pass gives each track a fresh table inside a shared longTermTable
    // and reads its user type. The admin add-ons then write to all tables, and the second pass
    // fills each with setupLongTerm. Finally VALIDSESSION is set everywhere and the session
    // stored.
    Debug.println("LOGINTRACKS", "User "+login+" - resetLongTerm");
		String languageSetAtLogin = null;
    if (req.getAttribute("Language") != null) {
    	languageSetAtLogin = req.getAttribute("Language");
    }
		BugManager bm = ContextManager.getBugManager(req);
	  int requestedContext = -1;
		// A requested CONTEXT counts only if the user is authorised for it. A non-number or an
		// unauthorised track leaves -1.
		if (req.mCurrent.get("CONTEXT") != null) {
		  try {
		    try {
		      requestedContext = req.getAttributeAsInteger("CONTEXT");
		    } catch (NumberFormatException nfe) {
		    }
		    if (! authenticateOk.contains(new Integer(requestedContext))) {
		      requestedContext = -1;
		    }
		  } catch (Exception ex) { ExceptionHandler.handleException(ex); }
		}
    Hashtable updateList = (Hashtable) req.mLongTerm.get("mainMenuUpdateList");
    Hashtable longTermTable = new Hashtable();
    Hashtable origLongTerm = req.mLongTerm; // need this for access reviewer
    Integer lowestContext = null;
    Debug.println("LOGINTRACKS", "User "+login+" authenticated:["+authenticateOk+"], setting longTermTable...");
    Hashtable userTypes = new Hashtable();
    // create location for long terms for each track
    for (int c = 0; c < authenticateOk.size(); c++) {
      Integer i = (Integer) authenticateOk.elementAt(c);
      req.mCurrent.put("LDAP_GETUSERTYPE", "1");
      String type = com.other.Login.getUserType(req, login, i.intValue());
      // CBI_ACCESS_REVIEWER users get an empty type, which makes them neither admin nor read-only
      // in every track.
      if (req.mLongTerm.get(CustomPage.CBI_ACCESS_REVIEWER) != null) {
        SamlHandler.log("Access reviewer "+login+" - setting user type ["+req.getAttribute("CONTEXT")+"/"+req.getAttribute("page")+"]");
        type = "";
      }
      if (type != null) {
        userTypes.put(i, type);
      }
      // req.mLongTerm is swapped to each new table because helpers such as checkForEnterprise and
      // setupLongTerm read and write through the request.
      req.mLongTerm = new Hashtable();
      longTermTable.put(i, req.mLongTerm);
      req.mLongTerm.put("longTermTable", longTermTable);
      // Each new table copies the CBI_ACCESS_REVIEWER flag from the table the user logged in with.
      // That is why the check at the top of the loop still sees it after the first swap.
      if (origLongTerm.get(CustomPage.CBI_ACCESS_REVIEWER) != null) {
        SamlHandler.log("Access reviewer "+login+" - adding reviewer flag to longTerm ["+req.getAttribute("CONTEXT")+"/"+req.getAttribute("page")+"]");
        req.mLongTerm.put(CustomPage.CBI_ACCESS_REVIEWER, "1");
      }
	  }
    // These run once, after all tables exist, and reach every table through longTermTable.
    checkForEnterprise(req);
    addLdapToDropdown(req);
    addLookupToDropdown(req);
    checkOverUserLimits(req);
    // setup long term stuff for each track
		for (int c = 0; c < authenticateOk.size(); c++) {
		  try {
        Integer i = (Integer) authenticateOk.elementAt(c);
        String type = (String) userTypes.get(i);
        // CONTEXT is removed from the current values before and after each track's setup, so no
        // track named by the request is mixed into another track's setup.
        req.mCurrent.remove("CONTEXT");
        req.mLongTerm = (Hashtable) longTermTable.get(i);
			  if (req.mLongTerm == null) {
          req.mLongTerm = new Hashtable();
			  }
        if (updateList != null) {
          req.mLongTerm.put("mainMenuUpdateList", updateList);
        }
        req.mLongTerm.put("longTermTable", longTermTable);
			  setupLongTerm(req, login, type, i.intValue(), authenticateOk);
			  req.mCurrent.remove("CONTEXT");
			  longTermTable.put(i, req.mLongTerm);
        // The lowest authorised track is kept as a fallback when the preferred starting track is
        // not authorised.
        if ( (lowestContext == null) || (i.intValue() < lowestContext.intValue()) ) {
          lowestContext = i;
        }
        // With a simpleBI token, each track's table gets a link that opens simpleBI with that
        // token.
        if (token != null) {
          Properties props0 = ContextManager.getGlobalProperties(0);
          req.mLongTerm.put("SimpleBiLogin", "<a target='simpleBI' href='"+props0.getProperty("dbReportLink_SBI")+"&TOKEN="+token+"'>simpleBI</a><p>");
        }
      } catch (Exception ex) {
        ExceptionHandler.handleException(ex);
      }
	  }
    Debug.println("LOGINTRACKS", "User "+login+" authenticated:["+authenticateOk+"], longTermTable:["+longTermTable.keySet()+"]");
    // A language chosen on the login form is applied to the last table set up, unless the request
    // already set a language.
    if (languageSetAtLogin != null && req.mCurrent.get("alreadySetLanguage") == null) {
    	req.mLongTerm.put("Language", languageSetAtLogin);
      ChangeLanguage.setLanguage(req, languageSetAtLogin);
    }
    req.mLongTerm.put("VALIDSESSION", "1");
    for (int c = 0; c < authenticateOk.size(); c++) {
      Integer i = (Integer) authenticateOk.elementAt(c);
      Hashtable contextLongTerm = (Hashtable) longTermTable.get(i);
      if (contextLongTerm != null) {
        contextLongTerm.put("VALIDSESSION", "1");
      }
    }
    // put initial track longTerms in current
    req.mLongTerm = (Hashtable) longTermTable.get(new Integer(bm.mContextId));
    int overrideContext = ContextManager.getDefaultContextId(login);
    if (overrideContext == -1) {
      overrideContext = ContextManager.getDefaultContextId(bm.mContextId);      
    }
    if (requestedContext != -1) {
      overrideContext = requestedContext;
      Debug.println("LOGINTRACKS", "User "+login+" overriding context with requested "+overrideContext);
      req.mCurrent.put("CONTEXT", ""+requestedContext);
    }
    if ( (req.mLongTerm == null) || (overrideContext != bm.mContextId) ) {
	    // if default context is not current context, set current 
      Integer def = new Integer(ContextManager.getDefaultContextId());
      if (overrideContext != bm.mContextId) {
        Debug.println("LOGINTRACKS", "User "+login+" overriding default context "+def+" with "+overrideContext);
        def = new Integer(overrideContext);
      }
      if (authenticateOk.contains(def)) {
        req.mLongTerm = (Hashtable) longTermTable.get(def);
	      if (req.mLongTerm != null) {
          req.mLongTerm.put("CONTEXT", ""+def);
	      }
      } else {
        Debug.println("LOGINTRACKS", "User "+login+" has no access to  "+def+" so setting to lowest context "+lowestContext);
        req.mLongTerm = (Hashtable) longTermTable.get(lowestContext);
        req.mLongTerm.put("CONTEXT", ""+lowestContext);
      }
	  } else {
      if (req.mLongTerm != null) {
        req.mLongTerm.put("CONTEXT", ""+bm.mContextId);
      }
	  }
    SessionTable.putSession(req);
  }
  
  
	/**
	 * Attempts to log in validated users.
	 *
	 * @param login Login ID for user.
	 * @param password Password for user.
	 * @param req Request
	 * @return true if match, false if no match
	 */
	public static boolean login(String login, String password, Request req) {
	  // Main login path. It checks marker passwords, lockout and track membership, and
	  // authenticates through callAuthenticate. On success it picks the destination page, rebuilds
	  // the session with resetLongTermStuff, clears lockout counters and runs the destination
	  // action. On failure it sets ERROR, prepares the login page and counts the attempt.
	  Debug.println("LOGINTRACKS", "User logging in: "+login);
    Properties props = ContextManager.getGlobalProperties(req);
	  String page = "";
		boolean ok = false;
		boolean auth = false;
    BugManager bm = ContextManager.getBugManager(req);
    ConfigInfo ci = ContextManager.getConfigInfo(req);
    boolean enforcePasswordReset = false;
    // With disableLDAP and no BYPASS_LOGIN, a login that callAuthenticate accepts with
    // AdminUsers.NOPASSWORD counts as authenticated without the typed password. The profile is
    // flagged to reset its password, and every track is granted in the loop below.
    if ((ContextManager.getGlobalProperties(0).get("disableLDAP") != null) && (req.mLongTerm.get(BYPASS_LOGIN) == null)) {
      if (Login.callAuthenticate(req, login, AdminUsers.NOPASSWORD)) {
        enforcePasswordReset = true;
        UserProfile up = bm.getUserProfile(login);
        up.mEnforcePasswordReset = true;
        try {
          bm.storeUser(up);
        } catch (Exception ex) {
          ExceptionHandler.handleException(ex);
        }
      }
    }
    // Marker passwords are refused before any check: NOPASSWORD, blank, anything containing
    // OLDBYPASSCHECK, and EXTERNAL_AUTH_PASSWORD. A null password gets past this test and is what
    // the SAML and BYPASS_LOGIN path passes in.
    if (    (password != null)
         && (    (password.equals(AdminUsers.NOPASSWORD))
              || (password.equals(NOBLANKPASSWORD))
              || (password.indexOf(OLDBYPASSCHECK) >= 0)
              || (password.equals(EXTERNAL_AUTH_PASSWORD))
            )
       ) {
      return false;
    }
		// Runs before callAuthenticate because it may set authenticationClass to the LDAP class,
		// which callAuthenticate then loads.
		boolean ldapCheck = checkForLdap(req);
    // OLDCURRENT is a table of earlier request values kept in the long-term table. When it names a
    // page, it is replayed below so that page opens after login.
    Hashtable oldCurrent = null;
    if (req != null) {
    	if (req.mLongTerm != null) {
        Debug.println("LOGINTRACKS", "User "+login+" using OLDCURRENT");
      	oldCurrent = (Hashtable) req.mLongTerm.get("OLDCURRENT");
    	}
    }
    
    if (enforcePasswordReset) {
      auth = true;
    } else {
      auth = callAuthenticate(req, login, password);
    }
    // A missing, non-numeric, zero or negative lockoutAttempts turns lockout off everywhere below.
    int lockoutAttempts = -1;
    try {
      lockoutAttempts = Integer.parseInt((String) ContextManager.getGlobalProperties(0).get("lockoutAttempts"));
		} catch (Exception e) { }
    boolean debugLogin = props.get("debugLogin") != null;
    if (! auth) {
      Debug.println("LOGINTRACKS", "User "+login+" wrong username/password.");
      if (debugLogin) ExceptionHandler.addMessage("User "+login+" wrong username/password.");
    }
    UserProfile up = bm.getUserProfile(login);
    // A locked-out profile fails even when the password matched.
    if ((lockoutAttempts > 0) && (up != null) && up.mLockedOut) {
      auth = false;
      Debug.println("LOGINTRACKS", "User "+login+" locked out");
      if (debugLogin) ExceptionHandler.addMessage("User "+login+" locked out");
    }
    // A session that is already valid returns true at once, without rebuilding state or running
    // the page action.
    if (auth && "1".equals(req.mLongTerm.get("VALIDSESSION"))) {
      return true;
    }
    Debug.println("LOGINTRACKS", "User "+login+" - checking tracks...");
    // Unless LDAP is licensed, the login must exist in at least one track's USERS table, and with
    // loginIgnoreCase the stored spelling replaces the input. CBI_ACCESS_REVIEWER users skip this
    // membership test.
    if (! ldapCheck) {
      boolean found = false;
      Enumeration e = ContextManager.getContextList();
      while (e.hasMoreElements()) {
        Integer i = (Integer) e.nextElement();
        Hashtable h = ContextManager.getConfigInfo(i.intValue()).getHashtable(ConfigInfo.USERS);
        if (props.get("loginIgnoreCase") != null) {
          String actual = getUserIgnoreCase(login, h);
          if (actual != null) {
            login = actual;
          }
        }
        String userInfo = (String) h.get(login);
        if (userInfo != null) {
          found = true;
          break;
        }
		  }
      if (req.mLongTerm.get(CustomPage.CBI_ACCESS_REVIEWER) != null) {
        SamlHandler.log("Access reviewer "+login+" - skipping not found check");
      } else {
        if (! found) {
          auth = false;
          Debug.println("LOGINTRACKS", "User "+login+" not found in tracks");
          if (debugLogin) ExceptionHandler.addMessage("User "+login+" not found in tracks");
        }
      }
    }
    Vector externalAuthentication = null;
    boolean externalAuthenticationAll = false;
    // Externally authenticated users get their track list from the getTrackAccess hookup. A null
    // result means the external branch below is not used. An empty list without
    // EXTERNAL_AUTHENTICATION_ALL fails the login. The list is kept in the current values for
    // skin15AddSwitchContext.
    if (req.mLongTerm.get(EXTERNAL_AUTHENTICATION) != null) {
      externalAuthentication = (Vector) HookupManager.getInstance().callHookup("com.other.Login.getTrackAccess", req, login);
      Debug.println("LOGINTRACKS", "User was authenticated through LDAP: "+login+", "+externalAuthentication);
      req.mCurrent.put(EXTERNAL_AUTHENTICATION_TRACKS, externalAuthentication);
      if (externalAuthentication != null && externalAuthentication.contains(EXTERNAL_AUTHENTICATION_ALL)) {
        externalAuthenticationAll = true;
      }
    }
    if ((externalAuthentication != null) && externalAuthentication.isEmpty() && (! externalAuthenticationAll)) {
      auth = false;
      Debug.println("LOGINTRACKS", "User "+login+" has no track access");
      if (debugLogin) ExceptionHandler.addMessage("User "+login+" has no track access");
    }
    boolean directedToCustomPage = false;
    Debug.println("LOGINTRACKS", "User "+login+" - checking requested page...");
		// In install mode ok stays false, so the login is handled as failed.
		if (auth && (! BugTrack.mInstallMode) ) {
			String requestedPage = (String) req.mCurrent.get("page");
			// When OLDCURRENT names a page, all its values except sessionId are copied into the
			// current request, and that page becomes the target. A saved Logout page turns into
			// the main page, so logging in does not log straight out.
			if (oldCurrent != null && (! directedToCustomPage)) {
        String oldRequestedPage = (String) oldCurrent.get("page");
        if (oldRequestedPage != null) {
  				requestedPage = oldRequestedPage;
          oldCurrent.remove("sessionId");
          Enumeration e = oldCurrent.keys();
          while (e.hasMoreElements()) {
            Object key = e.nextElement();
            req.mCurrent.put(key, oldCurrent.get(key));
          }
          if (req.mCurrent.get("page").equals("com.other.Logout")) {
            req.mCurrent.put("page", ServerConstants.MAINPAGE);
          }
        }
			}
	    // No page, or the Login page itself, sends the user to the main page and records it as
	    // origPage.
	    if ((requestedPage == null) || (requestedPage.equals("com.other.Login"))) {
	    	page = ServerConstants.MAINPAGE;
        req.mCurrent.put("origPage", page);
	    } else {
	    	page = requestedPage;
	    }
	    // CBI_ACCESS_REVIEWER users are sent to the custom page on the accessReviewTrackId track,
	    // except on CustomPage and AjaxUtil requests. OLDCURRENT is dropped so it cannot send them
	    // elsewhere.
	    if (req.mLongTerm.get(CustomPage.CBI_ACCESS_REVIEWER) != null) {
	      if (! "com.other.CustomPage".equals(page) && ! "com.other.AjaxUtil".equals(page)) {
	        oldCurrent = null;
	        page = "com.other.CustomPage";
	        directedToCustomPage = true;
	        try {
	          req.mCurrent.put("page", page);
	          req.mCurrent.put("CONTEXT", ContextManager.getGlobalProperties(0).getProperty("accessReviewTrackId"));
	        } catch (Exception ex) { ExceptionHandler.handleException(ex); }
	        req.mCurrent.put("string", "sCbiAccessReview");
	        SamlHandler.log("Access reviewer "+login+" - setting destination to CustomPage ["+req.getAttribute("CONTEXT")+"/"+req.getAttribute("page")+"]");
	      }
	    }
			// Builds the list of tracks the user may enter. With an external list, listed tracks
			// (or all of them) are granted; unlisted tracks lose the user's USERS entry if the
			// profile was auto-created. Otherwise custom authentication or a forced reset grants
			// every track, and the plain path grants tracks where the password matches.
			Vector authenticateOk = new Vector();
      Debug.println("LOGINTRACKS", "User "+login+" beginning authentication...");
			Enumeration e = ContextManager.getContextList();
			while (e.hasMoreElements()) {
				Integer i = (Integer) e.nextElement();
        if (externalAuthentication != null) {
          if (externalAuthenticationAll || externalAuthentication.contains(i)) {
            // The stored spelling of the login replaces the input, so later tracks and profile
            // lookups use it. Without a stored entry, a new auto-created profile is passed to the
            // NewUserProfile hookup.
            String existingUsername = getUserIgnoreCase(login, ContextManager.getConfigInfo(i.intValue()).getHashtable(ConfigInfo.USERS));
            UserProfile trackUp = ContextManager.getBugManager(i.intValue()).getUserProfile(existingUsername);
            boolean test = false;
            if (existingUsername != null) {
              if (test) trackUp = null;
              Login.addMessageToLdapLog("Login - user "+login+" authenticated, "+(trackUp == null ? " but profile is null?" : "found profile for "+trackUp.mLoginId));
              Login.addMessageToLdapLog("Login - user "+login+" authenticated, existing user ID: "+existingUsername);
              login = existingUsername;
              if (trackUp != null) {
                trackUp.mAutoCreated = true;
                Login.addMessageToLdapLog("Login - user "+login+" authenticated, updated profile using existing user ID: "+trackUp.mLoginId);
              }
            }
            if (existingUsername != null && trackUp != null) {
              Login.addMessageToLdapLog("Login - user "+login+" authenticated, using existing user profile: "+trackUp.mLoginId);
              Object ret = HookupManager.getInstance().callHookup("com.other.Login.ExistingUserProfile", req, trackUp);
            } else {
              Login.addMessageToLdapLog("Login - user "+login+" authenticated, creating new user profile: "+login);
              trackUp = new UserProfile(i.intValue());
              trackUp.init(login);
              trackUp.mAutoCreated = true;
              Object ret = HookupManager.getInstance().callHookup("com.other.Login.NewUserProfile", req, trackUp);
            }
            authenticateOk.addElement(i);
          } else {
            BugManager trackBm = ContextManager.getBugManager(i.intValue());
            ConfigInfo trackCi = ContextManager.getConfigInfo(i.intValue());
            Hashtable users = trackCi.getHashtable(ConfigInfo.USERS);
            UserProfile trackUp = trackBm.getUserProfile(login);
            if (trackUp != null && trackUp.mAutoCreated) {
              try {
                users.remove(login);
                trackCi.updateHashtable(ConfigInfo.USERS, users);
              } catch (Exception ex) {
                ExceptionHandler.handleException(ex);
              }
            }
          }
          continue;
        } else if (req.mLongTerm.get(Login.CUSTOM_AUTHENTICATION) != null) {
  				authenticateOk.addElement(i);
        } else if (enforcePasswordReset || authenticate(req, login, password, i.intValue())) {
  				authenticateOk.addElement(i);
  			}
			}
      Debug.println("LOGINTRACKS", "User "+login+" authenticated:["+authenticateOk+"], authentication complete ["+req.getAttribute("CONTEXT")+"/"+req.getAttribute("page")+"]");			
      String token = null;
      Properties props0 = ContextManager.getGlobalProperties(0);
      // For simpleBI, a token is fetched once per session for any user other than admin; the
      // placeholder "Token Needed" stays when none comes back. noSimpleBiToken gives a plain link
      // instead. The token goes to resetLongTermStuff, which adds its link to every track's table.
      if (props0.get("enable_SBI") != null && login != null && ! "admin".equals(login) && req.mLongTerm.get("SimpleBiToken") == null) {
        if (props0.get("noSimpleBiToken") == null) {
          token = SimpleBiToken.getToken(login);
          System.out.println("SimpleBiToken: " + (token != null ? "received" : "none"));
          req.mLongTerm.put("SimpleBiLogin", "Token Needed");
          if(token!=null) {
            req.mLongTerm.put("SimpleBiToken", token);
            req.mLongTerm.put("SimpleBiLogin", "<a href='"+props0.getProperty("dbReportLink_SBI")+"&TOKEN="+token+"'>simpleBI</a><p>");
          }
        } else {
          req.mLongTerm.put("SimpleBiToken", " ");
          req.mLongTerm.put("SimpleBiLogin", "<a href='"+props0.getProperty("dbReportLink_SBI")+"'>simpleBI</a><p>");
        }
      }
      resetLongTermStuff(req, login, authenticateOk, token); 
      
      Debug.println("LOGINTRACKS", "User "+login+" after resetLongTerm ["+req.getAttribute("CONTEXT")+"/"+req.getAttribute("page")+"]");
      // Clears the remembered last request for interactive logins; ExternalActionType requests
      // leave it as it is.
      if (up != null) {
        if (req.mCurrent.get("ExternalActionType") == null) { // not for external action requests
          up.mLastRequest = null;
          up.mLastRequestDate = 0;
        }
      }
      // resetLongTermStuff may have moved CONTEXT to another track, so the bug manager,
      // configuration and profile are reloaded for that track.
      if (! req.getAttribute("CONTEXT").equals(bm.mContextId+"")) {
        bm = ContextManager.getBugManager(req);
        ci = ContextManager.getConfigInfo(req);
        String upLogin = req.getAttribute("login");
        if (login.length() > 0) {
          up = bm.getUserProfile(upLogin);
        }
      }
      if (up != null && up.mContextId != bm.mContextId) {
        ExceptionHandler.handleException(new Exception("User profile in request for "+up.mLoginId+":"+up.mContextId+" in track "+bm.mContextId+"???"));      
        String upLogin = req.getAttribute("login");
        if (login.length() > 0) {
          up = bm.getUserProfile(upLogin);
        }
      }
      if (password != null) {
        req.mLongTerm.put("lastPasswordUsed", password);
      }
      Debug.println("LOGINTRACKS", "User "+login+" authenticated, sending to "+page+" ["+req.getAttribute("CONTEXT")+"/"+req.getAttribute("page")+"]");
      ok = true;
      if (BugTrack.mSamlEnabled) {
        Debug.println("LOGINTRACKS", "Login checking user auth type: "+login+" ["+(up != null ? up.mSamlAuthenticationType : "X")+"/"+(password != null)+"]");
      }
			// While SAML is enabled, a profile whose mSamlAuthenticationType is 0 may not log in
			// with a password unless disableSamlAuthPasswordNoAccess is set. This turns the login
			// into a failure with its own ERROR.
			if ((up != null) && (up.mSamlAuthenticationType == 0)
          && BugTrack.mSamlEnabled && password != null
          && ContextManager.getGlobalProperties(0).get("disableSamlAuthPasswordNoAccess") == null) {
        ok = false;
        AdminLogger.addMessage(req, "userSessions", "user with SAML authentication type attempting to authenticate using password, sending back to login page");
        req.mCurrent.put("ERROR", "<b>User cannot authenticate using password - expecting SAML authentication</b>");
      }
      // A successful login clears failed attempts and the lockout in every track that holds the
      // user. Other tracks' profiles are cleared and stored one by one, and the current track
      // stores the profile already cleared.
      if ((lockoutAttempts > 0) && (up != null)) { // clear unsuccesful login attempts and clear lockout status in all tracks
        up.clearUnsuccesfulLoginAttempts();
        // lookup user
        Vector contexts = ContextManager.getInstance().getContextsForUser(up.mLoginId);
        Enumeration contextsEnum = contexts.elements();
        while (contextsEnum.hasMoreElements()) {
          Integer context = (Integer) contextsEnum.nextElement();
          BugManager otherBm = BugManager.getInstance(context);
          UserProfile otherUp = otherBm.getUserProfile(up.mLoginId);
          if (otherUp != null && otherBm.mContextId != otherUp.mContextId) {
            ExceptionHandler.handleException(new Exception("Clearing unsuccessful login attempts: "+"user track ID "+otherUp.mContextId+" does not match track ID "+otherBm.mContextId));
          }
          if (otherBm.mContextId != bm.mContextId) {
            otherUp.clearUnsuccesfulLoginAttempts();
            otherUp.mLockedOut = false;
          } else {
            otherUp = up;
          }
          try {
            otherBm.mUserStorageHelper.storeUser(otherUp);
            otherBm.addUserProfile(otherUp);
          } catch (Exception ex) {
            ExceptionHandler.addMessage("Trouble with login : "+login);
            ExceptionHandler.handleException(ex);
          }
        }
      }
		}
		// Failure path: the default page, an ERROR (sInvalidLogin unless one was already set),
		// login page setup and an optional alternateLogin redirect.
		if (! ok) {
      page = HttpHandler.getInstance().mDefault;
      if (req.mCurrent.get("ERROR") == null) {
        req.mCurrent.put("ERROR", "<SUB sInvalidLogin>");
      }
      setUpLoginPage(req);
      String redirect = (String) props.get("alternateLogin");
      up = bm.getUserProfile(login);
      // Attempts are counted only for profiles whose mSamlAuthenticationType is not 0. With
      // lockoutAttempts 3, the first two failures show the increment message with lockoutCount 1
      // and 2. The third reaches 3, locks the profile and shows the lockout message.
      if ((lockoutAttempts > 0) && (up != null) && (up.mSamlAuthenticationType != 0)) { // lockout attempt
        Date attempt = new Date();
        up.addUnsuccessfulLoginAttempt(attempt);
        if (up.numberOfUnsuccessfulLoginAttempts() >= lockoutAttempts) {
          up.mLockedOut = true;
          AdminLogger.addMessage(req, "userSessions", "Locked out after "+lockoutAttempts+" attempts");
        } else {
          up.mLockedOut = false;
          AdminLogger.addMessage(req, "userSessions", "Unsuccessful login attempt #"+up.numberOfUnsuccessfulLoginAttempts()+", will lock out after "+lockoutAttempts+" attempts");          
        }
        // lookup user
        Vector contexts = ContextManager.getInstance().getContextsForUser(up.mLoginId);
        Enumeration e = contexts.elements();
        while (e.hasMoreElements()) {
          Integer context = (Integer) e.nextElement();
          BugManager otherBm = BugManager.getInstance(context);
          UserProfile otherUp = otherBm.getUserProfile(up.mLoginId);
          // Other tracks copy the lock flag and attempt list from this profile, so the count is
          // shared across tracks and stored in each.
          if (otherBm.mContextId != bm.mContextId) {
            otherUp.mLockedOut = up.mLockedOut;
            otherUp.mUnsuccessfulLoginAttempts = up.mUnsuccessfulLoginAttempts;
          } else {
            otherUp = up;
          }
          try {
            otherBm.mUserStorageHelper.storeUser(otherUp);
            otherBm.addUserProfile(otherUp);
          } catch (Exception ex) {
            ExceptionHandler.handleException(ex);
          }
        }
        req.mCurrent.put("lockoutCount", up.numberOfUnsuccessfulLoginAttempts());
        req.mCurrent.put("lockoutMax", lockoutAttempts);
        if (up.mLockedOut) {
          AdminLogger.addMessage(req, "userSessions", "user locked out, sending back to login page");
          req.mCurrent.put("ERROR", "<b><SUB sUserLockoutMessage></b>");
        } else if (up.numberOfUnsuccessfulLoginAttempts() > 0) {
          req.mCurrent.put("ERROR", "<b><SUB sUserLockoutIncrementMessage></b>");
        }
      } else {
        AdminLogger.addMessage(req, "userSessions", "Unsuccessful login attempt, sending back to login page");
      }
      Logout.populateRedirect(redirect, req);
      req.mCurrent.put("page", page);
      return ok;
    }
    
    // Routes CBI_ACCESS_REVIEWER users to the custom page again, using the flag in the table
    // chosen by resetLongTermStuff.
    if (req.mLongTerm.get(CustomPage.CBI_ACCESS_REVIEWER) != null) {
      SamlHandler.log("Access reviewer "+login+" - authenticate OK ["+req.getAttribute("CONTEXT")+"/"+req.getAttribute("page")+"]");
      if (! "com.other.CustomPage".equals(page) && ! "com.other.AjaxUtil".equals(page)) {
        page = "com.other.CustomPage";
        oldCurrent = null;
        try {
          req.mCurrent.put("page", page);
          req.mCurrent.put("CONTEXT", ContextManager.getGlobalProperties(0).getProperty("accessReviewTrackId"));
        } catch (Exception ex) { ExceptionHandler.handleException(ex); }
        req.mCurrent.put("string", "sCbiAccessReview");
        SamlHandler.log("Access reviewer "+login+" - after reset setting destination to CustomPage ["+req.getAttribute("CONTEXT")+"/"+req.getAttribute("page")+"]");
      }
    }
		// With remember set, the Login cookie holds "login,password" with every byte shifted by
		// +4, then URL-encoded; autoAuthenticate reverses both steps. A byte 'a' (97) is stored as
		// 'e' (101).
		if (req.mCurrent.get("remember") != null) {
			String cookieString = shiftRememberCookie(login+","+password, 4);
			cookieString = LocalURLEncoder.encode(cookieString);
			req.mHttpHeaders.put("Set-Cookie-Login", "Login="+cookieString
				+"; Path=/; Version=1; "+HttpHandler.secureCookieOptions(req)+" Expires=Fri, 01-Jan-2038 01:01:01 GMT;");
		}
		// OLDCURRENT values are copied in after the session is rebuilt, so they override values
		// set during login, and the page they name becomes the destination.
		if (oldCurrent != null) {
      Debug.println("LOGINTRACKS", "User "+login+" authenticate OK, using oldCurrent ["+req.getAttribute("CONTEXT")+"/"+req.getAttribute("page")+"]");
      oldCurrent.remove("sessionId");
      Enumeration e = oldCurrent.keys();
      while (e.hasMoreElements()) {
        Object key = e.nextElement();
        req.mCurrent.put(key, oldCurrent.get(key));
      }
		  if (req.mCurrent.get("page").equals("com.other.Logout")) {
        req.mCurrent.put("page", ServerConstants.MAINPAGE);
		  }
      page = (String) req.mCurrent.get("page");
      Debug.println("LOGINTRACKS", "User "+login+" authenticate OK, used oldCurrent and sending to "+page+" ["+req.getAttribute("CONTEXT")+"/"+req.getAttribute("page")+"]");
		}
    // DO_NOT_CHANGE_PAGE in the current values keeps the page already set for the request.
    if (req.mCurrent.get(DO_NOT_CHANGE_PAGE) == null) {
      req.mCurrent.put("page", page);
    }
    // The profile is read again from the final track. CBI_ACCESS_REVIEWER users are marked
    // external. A profile with a default report runs it, except on REST requests.
    up = bm.getUserProfile(login);
    
    if (req.mLongTerm.get(CustomPage.CBI_ACCESS_REVIEWER) != null) {
      SamlHandler.log("Access reviewer "+login+" - setting profile to external ["+req.getAttribute("CONTEXT")+"/"+req.getAttribute("page")+"]");
      up.mExternalUser = true;
    }
    if (auth && up != null && up.mDefReportId > 0 && ! "com.other.RestHandler".equals(page)) {
      tryDefaultReport(req);
    }
    if (ok) {
      AdminLogger.addMessage(req, "userSessions", "Logged in");
    } else {
      AdminLogger.addMessage(req, "userSessions", "Failed Login");
    }
    // Unless PreventActionLoop is set, the destination page's action runs now, so a successful
    // login also produces the page. An empty page falls back to the default.
    if (req.mCurrent.get("PreventActionLoop") == null) {
      if ((page == null) || (page.length() == 0)) {
        page = HttpHandler.getInstance().mDefault;
      }
      Action a = HttpHandler.getInstance().getAction(page);
      a.process(req);
    }
		return ok;
	}

  public static void tryDefaultReport(Request req) {
    // Runs the user's default report by setting Report page parameters (rs, run) and passing the
    // request through the handler chain. A report that bm does not return leaves the request
    // unchanged.
    BugManager bm = ContextManager.getBugManager(req);
    UserProfile up = (UserProfile) req.mLongTerm.get("userProfile");
    ReportStruct rs = null;
    try {
      rs = bm.getReport(up.mDefReportId);
    } catch (NumberFormatException nfe) {
      ExceptionHandler.addMessage("Could not select report: [" + up.mDefReportId + "]");
    }
    if (rs != null) {
      req.mCurrent.put("M_INDEX", " ");
      req.mCurrent.put("M_CUST", " ");
      req.mCurrent.put("page", "com.other.Report");
      req.mCurrent.put("rs", "" + up.mDefReportId);
      req.mCurrent.put("run", "1");
      
      HttpHandler.getInstance().processChain(req);
    }
  }
	
	/**
	 * Builds the list of field substitutions for the fields that are not hidden
	 * or disabled.
	 */
	public static String getFilterFieldList(Request req) {
		// Returns one substitution tag per line for each field in the track's field order that is
		// not hidden for the user's groups. Non-numeric keys are ignored.
		Properties props = ContextManager.getGlobalProperties(req);
    StringBuffer sb = new StringBuffer();
		Hashtable h_fieldOrder = ContextManager.getConfigInfo(req).getHashtable(ConfigInfo.FIELDORDER);
		Vector groupNames = (Vector) req.mLongTerm.get("group");
    Vector groups = ContextManager.getBugManager(req).getGroups(groupNames);
    ConfigInfo ci = ContextManager.getConfigInfo(req);
    Hashtable fieldControl = ci.getHashtable(ConfigInfo.FIELDCONTROL);
		Enumeration e = h_fieldOrder.keys();
		while (e.hasMoreElements()) {
	    	String key = (String) e.nextElement();
        int field = -1;
        try {
          field = Integer.parseInt(key);
        } catch (Exception e1) { }
        if (field < 0) continue;
        String val = NewBug.controlVal(req, field, groups, fieldControl, null, false);
        if (val != null) {
          if (val.equals(AdminFieldControl.HIDDEN)) {
            continue; // hidden fields are skipped
          }
        }
        
        // Keys above 100 are custom fields numbered from 1, so 105 gives custom5. Field 25 uses
        // its Search tag, and other built-ins are skipped when disabled by default.
        if (field > 100) {
          sb.append("\n  <SUB custom"+(field-100)+">");
        } else {
          if (field == 25) {
            sb.append("\n  <SUB builtin"+field+"Search>");
          } else {
      		  if (AdminFieldOrder.defaultFieldDisabled(props, new Integer(field))) continue;
            sb.append("\n  <SUB builtin"+field+">");
          }
        }
    	}
    return sb.toString();
	}
  
  /**
   * Appends one track's entries to the StringBuffers kept in the current values (home list, skin11
   * track and create lists, skin15 switch rows). It returns the skin6 create-menu item for that
   * track, which is empty for the current track or when the user may not create there.
   */
  private static String skin15AddSwitchContext(int contextId, String type, Vector contextsToRemove, Request req, 
      String title, Integer key, int contextCount) {
    StringBuffer sb = new StringBuffer();
    UserProfile up = (UserProfile) req.mLongTerm.get("userProfile");
    StringBuffer homeList = (StringBuffer) req.mCurrent.get("homeList");
    StringBuffer skin11Context = (StringBuffer) req.mCurrent.get("skin11Context");
    StringBuffer skin11ContextNew = (StringBuffer) req.mCurrent.get("skin11ContextNew");
    StringBuffer skin15SwitchContextRows = (StringBuffer) req.mCurrent.get("skin15SwitchContextRows");
    String current = "";
    Request temp = new Request();
    temp.mLongTerm.put("CONTEXT", ""+key);
    BugManager otherBugMan = BugManager.getInstance(key.intValue());
    
    // verify user profile exists in the track in question
    UserProfile otherUp = otherBugMan.getUserProfile(up.mLoginId);
    // When the user has no profile in that track, the track is added to contextsToRemove and
    // nothing is written for it.
    if (otherUp == null) {
      Vector externalAuthentication = (Vector) req.mCurrent.get(EXTERNAL_AUTHENTICATION_TRACKS);
      if (externalAuthentication == null) externalAuthentication = new Vector();
      boolean remove = true;
      if (externalAuthentication != null && (! externalAuthentication.contains(EXTERNAL_AUTHENTICATION_ALL)) && externalAuthentication.contains(new Integer(contextId))) { 
      }
      if (remove) {
        contextsToRemove.addElement(key);
        ExceptionHandler.addMessage("User "+req.getAttribute("login")+" not being logged into track "+key+" because user profile is missing?"); 
        return "";
      }
    } 
    
    Vector otherTrackGroupNames = otherUp.getGroups();
    // The track being set up is marked with an asterisk in every list.
    if (key.intValue() == contextId) {
      current = " *";
    }
    contextCount++;
    Context otherContext = ContextManager.getInstance().getContext(key.intValue());
    
    String thingList = otherContext.getTitleOrBugString();
    homeList.append("aI(\"text=<nobr>"+thingList+current+";url=<SUB URLADDWITHOUTCONTEXT>&page=com.other.MainMenu&CONTEXT="+key+";\");");
    skin11Context.append("<li><a href=\"<SUB URLADDWITHOUTCONTEXT>&page=com.other.MainMenu&CONTEXT="+key+"\">"+thingList+current+"</a></li>\n");
    skin15SwitchContextRows.append("<div class=\"row w-100 highlight\" style=\"align-items:center\">");
    skin15SwitchContextRows.append("<div style='clear:both;' class='d-inline-block col-xs-4 col-sm-4 col-md-4 col-lg-4'>");
    skin15SwitchContextRows.append("<a class='normal-td' href=\"<SUB URLADDWITHOUTCONTEXT>&page=com.other.MainMenu&CONTEXT="+key+"\"><span style='font-size: 1.2em;padding-right:10px;' class='skinColor"+otherContext.mContextId+"'><SUB SKIN15_ICON_GO></span>"+thingList+current+"</a>");
    skin15SwitchContextRows.append("</div>");
    String createNewThing = "";
    // Create links and row action buttons need track create choices enabled and groups that may
    // create issues in that track. The admin button and track number also need type, the user's
    // type in the track being set up, to be admin.
    if ( (ContextManager.getGlobalProperties(0).get("disableTrackCreateChoices") == null) && SkinManager.getInstance().canCreate(otherTrackGroupNames, key) 
         && Group.groupsCanCreateNewIssues(temp, otherTrackGroupNames) ) {
      createNewThing = otherContext.getLanguageStringConverted("sCreateNewBug", req)+current;
      if (key.intValue() != contextId) {
        sb.append("aI(\"text=<nobr>" + createNewThing 
                  + "</nobr>;url=<SUB URLADDWITHOUTCONTEXT>&page=com.other.NewBug&CONTEXT=" + key + ";\");");
      }
      skin11ContextNew.append("<li><a href=\"<SUB URLADDWITHOUTCONTEXT>&page=com.other.NewBug&CONTEXT="+key+"\"><img style=\"border:0;vertical-align: middle;\" src=\"com/other/img/rightArrow.png\">&nbsp;&nbsp;" + createNewThing+"</a></li>\n");
      skin15SwitchContextRows.append("<div class='d-inline-block col-xs-4 col-sm-4 col-md-4 col-lg-4 hidden-xs'>");
      skin15SwitchContextRows.append("<a class='btn btn-context' href=\"<SUB URLADDWITHOUTCONTEXT>&page=com.other.MainMenu&CONTEXT="+key+"\"><SUB SKIN15_ICON_MAINMENU></a>");
      skin15SwitchContextRows.append("<a class='btn btn-context' href=\"<SUB URLADDWITHOUTCONTEXT>&page=com.other.NewBug&CONTEXT="+key+"\"><SUB SKIN15_ICON_NEWBUG></a>");
      skin15SwitchContextRows.append("<a class='btn btn-context' href=\"<SUB URLADDWITHOUTCONTEXT>&page=com.other.Filter&CONTEXT="+key+"\"><SUB SKIN15_ICON_REPORTS></a>");
      skin15SwitchContextRows.append("<a class='btn btn-context' href=\"<SUB URLADDWITHOUTCONTEXT>&page=com.other.Filter&CONTEXT="+key+"\"><SUB SKIN15_ICON_SEARCH></a>");
      skin15SwitchContextRows.append("</div>");
      skin15SwitchContextRows.append("<div style='text-align:right;' class='d-inline-block col-xs-4 col-sm-4 col-md-4 col-lg-4 '>");
      if (ADMINSTRING.equals(type)) {
        skin15SwitchContextRows.append("<a style='margin-left:4px;' class='btn btn-context' href=\"<SUB URLADDWITHOUTCONTEXT>&page=com.other.AdminMenu&CONTEXT="+key+"\"><SUB SKIN15_ICON_ADMIN></a><div style='color:#666;display:inline-block;width:20px;text-align:right;margin-left:5px;'>"+key+"</div>");
      }
      skin15SwitchContextRows.append("</div>");
    }
    skin15SwitchContextRows.append("</div>");
    return sb.toString();
  }
  
  /**
   * Returns the skin number as a string, "1" when skinNo is unset. 15 becomes 16 unless
   * revertToSkin15 is set. Accessible mode forces 2, but only when skinNo is set.
   */
  public static String mySkinNo(Request req) {
		Properties props = ContextManager.getGlobalProperties(req);
		String mySkinNo = "1";
  	if (props.getProperty("skinNo") != null) {
  		mySkinNo = (String) props.get("skinNo");
      if ("15".equals(mySkinNo)) {
        Properties props0 = ContextManager.getGlobalProperties(0);
        if (props0.get("revertToSkin15") == null) {
          mySkinNo = "16";
        }
      }
  		if (ContextManager.isAccessible(req)) { // accessible mode uses skin2
  	    mySkinNo = "2";
  	  }
  	}
  	return mySkinNo;
  }

  public static void setupRiskColors(Request req) {
    // Risk colours are set in the long-term table only with ESARISKMGR.
    BugManager bm = ContextManager.getBugManager(req);
    RiskMatrixColor rmc = RiskMatrixColor.initializeRiskColors(bm.mContextId);
    Properties props0 = ContextManager.getGlobalProperties(0);
    if (props0.get("ESARISKMGR") != null) {
      req.mLongTerm.put("RiskMgrColorGreen", rmc.GREEN);
      req.mLongTerm.put("RiskMgrColorYellow", rmc.YELLOW);
      req.mLongTerm.put("RiskMgrColorRed", rmc.RED);
    }
  }
  
	/**
	 * Sets up the long term values of the user for a track.
	 *
	 * @param req Request
	 * @param login Login
	 * @param type User type
	 * @param contextId Track ID
	 * @param authenticateOk Tracks the user was authenticated for
	 */
	private static void setupLongTerm(Request req, String login, String type, int contextId, Vector authenticateOk) {
    // Fills req.mLongTerm, which resetLongTermStuff points at this track's table: login tags,
    // profile, skin menus, track switchers, permissions, admin links, security filters and the
    // default filter. login may be replaced by its stored spelling, which is also written to the
    // current login.
    Properties props0 = ContextManager.getGlobalProperties(0);
		Properties props = ContextManager.getGlobalProperties(contextId);
    ConfigInfo ci = ContextManager.getConfigInfo(contextId);
	  BugManager bm = ContextManager.getBugManager(contextId);
		req.mLongTerm.put("login", login);
    req.mLongTerm.put("CONTEXT", ""+contextId);
		req.mLongTerm.put("encodedLogin", LocalURLEncoder.encode(login));
		// quickViewTypeAll in track 0 overrides each track's quickView, and leaving both unset or
		// blank gives IFRAME.
		String quickViewType = props0.getProperty("quickViewTypeAll");
		if (quickViewType == null) {
			quickViewType = props.getProperty("quickView");
		}
		if (quickViewType == null || quickViewType.length() == 0) {
			quickViewType = "IFRAME";
		}
		req.mLongTerm.put("quickViewType", quickViewType);
		AdminColorCode.setupColorCodesByPriority(req);
    if ((props0.get("ESARISKMGR") != null) && (props0.get("rowFieldsDisplayDefaultOn") == null)) {
    }
    // For track 0 with ESARISKMGR, the common reports string comes from ESAHRE, ESANOIRLAB or
    // ESAGALILEO; if several are set, the last one in that order wins.
    if (props0.get("ESARISKMGR") != null && contextId == 0) {
      Hashtable strings = ContextManager.getConfigInfo(0).getHashtable(ConfigInfo.STRINGS);
      String str = null;
      if (props0.get("ESAHRE") != null) {
        str = (String) strings.get("mmEsaHreCommonReports");
      }
      if (props0.get("ESANOIRLAB") != null) {
        str = (String) strings.get("mmEsaNoirlabCommonReports");
      }
      if (props0.get("ESAGALILEO") != null) {
        str = (String) strings.get("mmEsaGalileoCommonReports");
      }
      if (str != null) {
        req.mLongTerm.put("mmQuickCommonReports", str);
      }
    }
    setupRiskColors(req);
    if (props0.get("ESAGALILEO") == null) {
     req.mLongTerm.put("ESALIMITFIELDLENGTH", " ");
    }
    req.mLongTerm.remove("SAVEREMINDER");
    if (props0.get("disableSaveReminder") != null) {
      req.mLongTerm.put("SAVEREMINDER", "<SUB disableSAVEREMINDER>");
    }
    // The stored spelling replaces login, while CBI_ACCESS_REVIEWER users keep theirs.
    String existingUsername = getUserIgnoreCase(login, ci.getHashtable(ConfigInfo.USERS));
    if (req.mLongTerm.get(CustomPage.CBI_ACCESS_REVIEWER) != null) {
      SamlHandler.log("Access reviewer "+login+" - setupLongTerm setting login ID ["+req.getAttribute("CONTEXT")+"/"+req.getAttribute("page")+"]");
      existingUsername = login;
    }
    if (existingUsername != null) {
      login = existingUsername;
      req.mLongTerm.put("login", login);
      req.mCurrent.put("login", login);
      req.mLongTerm.put("encodedLogin", LocalURLEncoder.encode(login));
    }
    UserProfile up = bm.getUserProfile(login);
		req.mLongTerm.put("logintag", UserProfile.getTagString(login, contextId));
		req.mLongTerm.put("usertag", UserProfile.getTagOnly(login, contextId));
    
    // An existing profile goes through the ExistingUserProfile hookup, which may replace it.
    // Otherwise a new profile is made and stored, unless the NewUserProfile hookup returns one
    // instead.
    if (existingUsername != null && up != null) {  
      Object ret = HookupManager.getInstance().callHookup("com.other.Login.ExistingUserProfile", req, up);
      if (ret != null) {
        up = (UserProfile) ret;
      }
    } else {
      up = new UserProfile(bm.mContextId);
      up.init(login);
      Object ret = HookupManager.getInstance().callHookup("com.other.Login.NewUserProfile", req, up);
      if (ret == null) {
        try {
          bm.storeUser(up);
        } catch (Exception ex) {
          ExceptionHandler.handleException(ex);
        }
      } else {
        up = (UserProfile) ret;
      }
    }
		up.updatePreferenceStrings(req);
    Vector groupNames = up.getGroups();
    
    if (! Group.groupsCanSeeDashboard(req, groupNames)) {
      disableDashboard(req);
    }
    req.mLongTerm.put(com.other.Login.REQ_USERPROFILE, up);
    
  	// The skin number decides which menu builders below apply; skinNo 15 without revertToSkin15
  	// gives SKIN16.
  	String mySkin = "SKIN"+mySkinNo(req);
    // Accessible mode uses plain submit buttons and the old filter menu and removes summary links;
    // otherwise those overrides are removed.
    if (ContextManager.isAccessible(req)) {
			req.mLongTerm.put("ACC_OVERRIDE", "REMOVED");
			req.mLongTerm.put("sShowSummaryLink", " ");			
			req.mLongTerm.put("sMenuSep", "");			
			req.mLongTerm.put("FORM_SUBMIT_TYPE", "submit");
			req.mLongTerm.put("FORM_SUBMIT_ALT", "value");
			req.mLongTerm.put("oldFilterMenu", "1");
		} else {
			req.mLongTerm.remove("ACC_OVERRIDE");
			req.mLongTerm.remove("sShowSummaryLink");			
		}
    // byTitle groups authorised track IDs by title, so tracks sharing a title sit together in the
    // sorted lists.
    Hashtable byTitle = new Hashtable();
    Enumeration e = new SortedEnumeration(authenticateOk.elements());
    while (e.hasMoreElements()) {
      Integer key = (Integer) e.nextElement();
      Context otherContext = ContextManager.getInstance().getContext(key.intValue());
      String title = otherContext.getTitleOrBugString();
      Vector v = (Vector) byTitle.get(title);
      if (byTitle.get(title) == null) {
        v = new Vector();
      }
      v.addElement(key);
      byTitle.put(title, v);
    }
    StringBuffer sb = new StringBuffer();
    // These buffers live in the current values because skin15AddSwitchContext appends to them by
    // key.
    req.mCurrent.put("homeList", new StringBuffer());
    req.mCurrent.put("skin11Context", new StringBuffer("<div class=\"col_1\"><h2 style='margin:4px'><SUB sTrack></h2><ul class=\"greybox\">"));
    req.mCurrent.put("skin11ContextNew", new StringBuffer("<div class=\"col_1\"><h2 style='margin:4px'><SUB sAction></h2> <a class=\"iPad\" href=\"#\" onclick=\"iPadMenuClose(this);\"></a> <ul class=\"simple rounded-corners-padding\">"));
    
    // switch track rows, optionally grouped by megaMenuContextGroupings
    req.mCurrent.put("skin15SwitchContextRows", new StringBuffer());
    Vector contextsToRemove = new Vector();
    boolean otherGroup = false;
    
    int contextCount = 0;
    Vector alreadyDone = new Vector();
    // megaMenuContextGroupings is JSON with a groups array. Each group has groupName, minimized,
    // an order list of track IDs such as "0 1 2", and an optional showAsGroup that defaults to
    // true. CardiganProject supplies one group of tracks 0 1 2 when the property is unset.
    String megaMenuContextGroupings = props0.getProperty("megaMenuContextGroupings");
    boolean megaMenuShowOtherTracks = true;
    if (props0.get("megaMenuIgnoreOtherTracks") != null) {
      megaMenuShowOtherTracks = false;
    }
    if (megaMenuContextGroupings == null && props0.get("CardiganProject") != null) {
      megaMenuContextGroupings = "{groups:[{groupName:\"Risk Hierarchy\",showAsGroup:false,minimized:false,order:\"0 1 2\"}]}";
    }
    if (megaMenuContextGroupings != null) {
      try {
        JsonElement jelement = new JsonParser().parse(megaMenuContextGroupings);
        JsonObject jobject = jelement.getAsJsonObject();
        ArrayList<JsonObject> items = new ArrayList<JsonObject>();
        JsonArray array = jobject.getAsJsonArray("groups");
        for (int i = 0; i < array.size(); i++) {
          JsonElement next = array.get(i);
          JsonObject jobj = next.getAsJsonObject();
          
          String groupname = jobj.get("groupName").getAsString();
          String safeGroupName = Util.replaceString(groupname, " ", "");
          safeGroupName = Util.replaceString(safeGroupName, "/", "");
          boolean minimized = jobj.get("minimized").getAsBoolean();
          boolean showAsGroup = true;
          if (jobj.get("showAsGroup") != null) {
            showAsGroup = jobj.get("showAsGroup").getAsBoolean();
          }
          String order = jobj.get("order").getAsString();
          
          String val = groupname;
          String[] contexts = Util.string2Array(order);
          
          // A shown group gets a clickable header and an inner div that is hidden when minimized.
          // Its ids drop spaces and slashes from the name, so "Risk Hierarchy" gives
          // GRP-RiskHierarchy.
          if (showAsGroup) {
            String dflex = "";
            if ("SKIN16".equals(mySkin)) {
            }
            String icon = minimized ? "<SUB REVISIONPREFIX>com/other/plus_black.gif" : "<SUB REVISIONPREFIX>com/other/minus_black.gif";
            String faicon = minimized ? "fa-chevron-right" : "fa-chevron-down";
            
            String display = minimized ? "none" : "";
            String div = "<div>"
                       + "<span id=\"GRP-"+safeGroupName+"_ICON\" onclick=\"toggleInnerSection('GRP-"+safeGroupName+"'"
                       + dflex+");\">"
                        + "<i class=\"fa "+faicon+" p-1 bs3pright\"></i>"
                        + groupname
                        + "</span><div class='w-100' "
                        + "id=\"GRP-"+safeGroupName+"_INNER\" "
                        + "style='margin:0px 0px 12px 12px;"
                        + "display:"+display+";'>";
            req.mCurrent.put("skin15SwitchContextRows", ((StringBuffer) req.mCurrent.get("skin15SwitchContextRows")).append(div));             
          } else {
            req.mCurrent.put("skin15SwitchContextRows", ((StringBuffer) req.mCurrent.get("skin15SwitchContextRows")).append("<div>"));
          }
          
          // Every listed ID is marked done even if it is not authorised. contextCount counts
          // listed IDs, not only the authorised ones.
          for (int a = 0; a < contexts.length; a++) {
            try {
              Integer key = new Integer(contexts[a]);
              alreadyDone.add(key);
              if (authenticateOk.contains(key)) {
                sb.append(skin15AddSwitchContext(contextId, type, contextsToRemove, req, val, key, contextCount));
              }
              contextCount ++;
            } catch (Exception ex) {
              ExceptionHandler.handleException(ex);
            }
          }
          
          if (showAsGroup) {
            req.mCurrent.put("skin15SwitchContextRows", ((StringBuffer) req.mCurrent.get("skin15SwitchContextRows")).append("<SUB skin15ContextGroupExtra"+i+"></div></div>"));
          } else {
            req.mCurrent.put("skin15SwitchContextRows", ((StringBuffer) req.mCurrent.get("skin15SwitchContextRows")).append("</div>"));
          }
        }
      } catch (Exception ex) {
        ExceptionHandler.handleException(ex);
      }
      // When fewer IDs were listed than tracks are authorised, an Other group, closed at start, is
      // opened for the rest unless megaMenuIgnoreOtherTracks is set.
      if (megaMenuContextGroupings.length() > 0) {
        if (contextCount < authenticateOk.size() && megaMenuShowOtherTracks) {
          otherGroup = true;
          String faicon = "fa-chevron-right";
          String dflex = "";
          if ("SKIN16".equals(mySkin)) {
          }
          String display = "none";
          String div = "<div>"
              + "<span id=\"GRP-FITOther_ICON\" onclick=\"toggleInnerSection('GRP-FITOther'"
              + dflex+");\">"
              + "<i class=\"fa "+faicon+" p-1 bs3pright\"></i>"
              + "Other"
              + "</span><div class='row w-100' "
              + "id=\"GRP-FITOther_INNER\" "
              + "style='margin:0px 0px 12px 12px;display:"+display+";'>";
          req.mCurrent.put("skin15SwitchContextRows", ((StringBuffer) req.mCurrent.get("skin15SwitchContextRows")).append(div));
        }
      }
    }
    
    // Without groupings, or for the Other group, every authorised track not already listed is
    // added in title order.
    if (megaMenuContextGroupings == null || otherGroup) {
      Enumeration e1 = new SortedEnumeration(byTitle.keys(), false);
      while (e1.hasMoreElements()) {
        String title = (String) e1.nextElement();
        Vector keys =  (Vector) byTitle.get(title);
        for (int index = 0; index < keys.size(); index++) {
          Integer key = (Integer) keys.elementAt(index);
          if (! alreadyDone.contains(key.intValue())) {
            sb.append(skin15AddSwitchContext(contextId, type, contextsToRemove, req, title, key, contextCount));
            contextCount ++;
          }
        }
      }
      if (otherGroup) {
        req.mCurrent.put("skin15SwitchContextRows", ((StringBuffer) req.mCurrent.get("skin15SwitchContextRows")).append("</div></div>"));
      }
    }
    
    // Tracks with no profile are removed from authenticateOk itself, which is the caller's vector.
    if (! contextsToRemove.isEmpty()) {
      for (int i = 0; i < contextsToRemove.size(); i++) {
        Object toRemove = contextsToRemove.elementAt(i);
        authenticateOk.removeElement(toRemove);
      }
    }
		
    if (mySkin.equals("SKIN25") && (! ADMINSTRING.equals(type))) { // hide admin option on top bar if not admin
      req.mCurrent.put("SKIN25ADMINLINK", " ");
		}
		// Skins 11 and 13 close the track and create columns and join them into
		// skin11SwitchContext, which createSkin11Drops places in its switcher.
		if (mySkin.equals("SKIN11")||mySkin.equals("SKIN13")) {
      StringBuffer skin11Context = ((StringBuffer) req.mCurrent.get("skin11Context")).append("</ul></div>");
      StringBuffer skin11ContextNew = ((StringBuffer) req.mCurrent.get("skin11ContextNew")).append("</ul></div>");
      req.mLongTerm.put("skin11SwitchContext", skin11Context.toString()+skin11ContextNew.toString());
      createSkin11Drops(req,contextCount);
		}
		// Skins 6 and 7 get the create and home lists unless stopMenuContextLists is set; the
		// other-tracks entry appears only with more than one track.
		if (mySkin.equals("SKIN6") || mySkin.equals("SKIN7")) {
			if (props0.get("stopMenuContextLists") == null) {
				req.mLongTerm.put("skin6Create", sb.toString());
				req.mLongTerm.put("skin6HomeList", req.mCurrent.get("homeList").toString());
				if (contextCount > 1) {
					req.mLongTerm.put("SKIN6_TRACKLIST", "aI(\"align=center;text=<nobr><SUB sOtherTracks>;showmenu=TRACKLIST;\");");
				}
			}
		}
    
		if (mySkin.equals("SKIN14")) {
      skin14Stuff(req);
      req.mLongTerm.put("MENUGROUPSDIV", " ");
		}
    if (mySkin.equals("SKIN20")) {
      req.mLongTerm.put("SKIN20HEADERTOP", "<SUB SKIN20MAIN>");
    }
    // Bootstrap 3 is the default. Every branch except SKIN15 then replaces it with
    // defaultBsVersion, and PASSIT forces 0 last.
    setBootstrap(req, 3, true);
		if (mySkin.equals("SKIN15")) {
			skin15Stuff(req, mySkin);
			req.mLongTerm.put("skin15SwitchContextRows", req.mCurrent.get("skin15SwitchContextRows").toString());
			req.mCurrent.remove("skin15SwitchContextRows");
      req.mLongTerm.put("MENUGROUPSDIV", " ");
			setSkin15Search(req, props0);
		} else if (mySkin.equals("SKIN16") || mySkin.equals("SKIN20") || mySkin.equals("SKIN25")) {
			skin15Stuff(req, mySkin);
			req.mLongTerm.put("skin15SwitchContextRows", req.mCurrent.get("skin15SwitchContextRows").toString());
			req.mCurrent.remove("skin15SwitchContextRows");
      setBootstrap(req, defaultBsVersion(props0), true);
      req.mLongTerm.put("MENUGROUPSDIV", " ");
			setSkin15Search(req, props0);
		} else {
    	req.mLongTerm.put("SKIN15_NAVSPACE", " ");
      req.mCurrent.put("MENUGROUPSDIV", " ");
		  req.mLongTerm.put("notSkin15CommentStart", "<!--");
		  req.mLongTerm.put("notSkin15CommentEnd", "-->");
    	setBootstrap(req, defaultBsVersion(props0), true);
		}
  	if (! (mySkin.equals("SKIN11")||mySkin.equals("SKIN13"))) {
      req.mLongTerm.put("SKIN11STYLE", " ");
		}
		
    if (ServerConstants.PASSIT) {
      setBootstrap(req, 0, true);
    }
    
    // If unable to create new bugs, hide the link
		if (READONLYSTRING.equals(type) || (! SkinManager.getInstance().canCreate(groupNames, contextId)) || (! Group.groupsCanCreateNewIssues(req, groupNames)) ) {
			req.mLongTerm.put("SKIN15_NEWBUG", " ");
			req.mLongTerm.put("M_NEWBUG", " ");
			req.mLongTerm.put("M_SEP_NEWBUG", " ");
			req.mLongTerm.put("MILONIC_NEWBUG", " ");
			req.mLongTerm.put("MILONIC_ACTIONS_URL", "url=javascript:void(0)");
      // MILONIC_CREATE keeps a non-link entry when other tracks offered create items.
      if (sb.toString().equals("")) {
        req.mLongTerm.put("MILONIC_CREATE", " ");
      } else {
        req.mLongTerm.put("MILONIC_CREATE", "<SUB MILONIC_CREATE_NOLINK>");
      }
		}
		// Normal users, neither admin nor read-only, get bulk update links only if one of their
		// groups allows it; otherwise those menu entries are blanked.
		boolean normal = (! ADMINSTRING.equals(type)) && (! READONLYSTRING.equals(type));
		if (normal) {
  		if (Group.groupsNormalBulkUpdate(req, groupNames)) {
  			req.mLongTerm.put("MILONIC_NORMALBULKUPDATE", "aI(\"text=<nobr><SUB sBulkUpdate></nobr>;url=<SUB URLADD>&page=com.other.BulkModifyBug;\");");
        req.mLongTerm.put("SKIN15_NORMALBULKUPDATE", "<li class=\"dropdown-header\"><a href=\"<SUB URLADD>&page=com.other.BulkModifyBug\"><SUB sBulkUpdate></a></li>");
		    req.mLongTerm.put("SKIN16_NORMALBULKUPDATE", "<a class=\"dropdown-item\" href=\"<SUB URLADD>&page=com.other.BulkModifyBug\"><SUB sBulkUpdate></a>");
  		} else {
  			req.mLongTerm.put("M_BULKUPDATE", " ");
  			req.mLongTerm.put("M_SEP_BULKUPDATE", " ");
        req.mLongTerm.put("M_BULKUPDATE_SEP", " ");
  		}
		}

    // skin8 tabs list authorised tracks in ID order with the current track selected.
    StringBuffer trackTabs = new StringBuffer();
    e = new SortedEnumeration(authenticateOk.elements(), true);
    while (e.hasMoreElements()) {
      Integer key = (Integer) e.nextElement();
      trackTabs.append("<td width=5 class=subTabSpacer>&nbsp;</td>");
      Context otherContext = ContextManager.getInstance().getContext(key.intValue());
      String title = otherContext.getTitleOrBugString();
      if (key.intValue() != contextId) {
        trackTabs.append("<td class=subTabUnselected");
      } else {
        trackTabs.append("<td class=subTabSelected");
      }
      trackTabs.append(" ><nobr><A HREF=\"<SUB URLADD>&page=com.other.SwitchContext&CONTEXT="+key+"\">"+title+"</A></nobr></td>");
    }
    req.mLongTerm.put("skin8TrackTabs", trackTabs.toString());
    
    // The switch dropdown and the link list order tracks by title. The current track gets an
    // asterisk and an underline, and the others none, through CONTEXTn_DECORATION keys such as
    // CONTEXT3_DECORATION for track 3. count is the number of authorised tracks.
    sb = new StringBuffer();
    byTitle = new Hashtable();
    int count = 0;
    e = new SortedEnumeration(authenticateOk.elements(), true);
    while (e.hasMoreElements()) {
      Integer key = (Integer) e.nextElement();
      Context otherContext = ContextManager.getInstance().getContext(key.intValue());
      String title = otherContext.getTitleOrBugString();
      Vector v = (Vector) byTitle.get(title);
      if (byTitle.get(title) == null) {
        v = new Vector();
      }
      v.addElement(key);
      byTitle.put(title, v);
      count ++;
      
    }
    
    StringBuffer sbAsLinks = new StringBuffer("");
    e = new SortedEnumeration(byTitle.keys(), false);
    while (e.hasMoreElements()) {
      String title = (String) e.nextElement();
      Vector keys =  (Vector) byTitle.get(title);
      for (int index = 0; index < keys.size(); index++) {
        Integer key = (Integer) keys.elementAt(index);
        sb.append("<option value=\"" + key + "\">" + title);
        String decoration = "";
        if (key.intValue() == contextId) {
          sb.append(" *");
          decoration += " text-decoration: underline;";
          req.mLongTerm.put("CONTEXT"+key+"_DECORATION", decoration);
        } else {
          decoration += " text-decoration: none;";
          req.mLongTerm.put("CONTEXT"+key+"_DECORATION", decoration);
        }
        sbAsLinks.append("<a class=fit-hidden style='"+ decoration + "'");
        sbAsLinks.append(" href='<SUB URLADDWITHOUTCONTEXT>&page=com.other.MainMenu&CONTEXT="+ key + "'>"
            + title+"</a>");
        sbAsLinks.append("&nbsp;&nbsp;&nbsp;&nbsp;");
      }
    }
    req.mLongTerm.put("contextOptions", sb.toString());
    
    // skinNo below 11 uses the old arrow image, while a missing or non-numeric skinNo counts as
    // new.
    boolean oldSkin = false;
    try { oldSkin = Integer.parseInt((String) props.get("skinNo")) < 11; } catch (Exception e2) { }
    
    if (oldSkin) {
      req.mLongTerm.put("optionsRightImg", "<SUB REVISIONPREFIX>com/other/leeRight.gif");  
    } else {
      req.mLongTerm.put("optionsRightImg", "<SUB REVISIONPREFIX>com/other/img/right.png");
    }
    
		// With one authorised track or none, every track switcher is blanked. Otherwise
		// switchContextPosition places it: leftAlone, right (left unchanged) or any other value on
		// the left.
		if (count <= 1) {
			req.mLongTerm.put("M_CONTEXT", " ");
			req.mLongTerm.put("SKIN2_CONTEXT", " ");
			req.mLongTerm.put("SKIN6_CONTEXT", " ");
			req.mLongTerm.put("SKIN7_CONTEXT", " ");
			req.mLongTerm.put("SKIN15_CONTEXT", " ");
      req.mLongTerm.put("SKIN16_CONTEXT", " ");
		} else {
      req.mLongTerm.remove("M_CONTEXT");
			req.mLongTerm.remove("SKIN2_CONTEXT");
			req.mLongTerm.remove("SKIN6_CONTEXT");
			req.mLongTerm.remove("SKIN7_CONTEXT");
  		String switchPos = (String) props0.get("switchContextPosition");
  		if ("leftAlone".equals(switchPos)) {
        req.mLongTerm.put("sSKIN15LEFT50", " ");
        req.mLongTerm.put("sSKIN16_BUTTONS_LEFT", "<SUB SKIN16_CONTEXT>");
        req.mLongTerm.put("sSKIN16_ITEMS_LEFT", " ");
        req.mLongTerm.put("sSKIN16_ITEMS_RIGHT", "<SUB sSKIN16_ITEMS_RIGHT_NOCONTEXT>");
      } else if (! "right".equals(switchPos)) {
        req.mLongTerm.put("sSKIN15LEFT50", " ");
        req.mLongTerm.put("SKIN16_LEFTCONTEXT", "<SUB SKIN16_CONTEXT>");
        req.mLongTerm.put("sSKIN16_ITEMS_RIGHT", "<SUB sSKIN16_ITEMS_RIGHT_NOCONTEXT>");
      }
			// contextStyle "links" or "linksNL" shows tracks as inline links, with NL adding a
			// line break after them; "custom" uses the sCustomContextStyle string.
			if (props0.get("contextStyle") != null) {
				req.mLongTerm.put("SKIN2_CONTEXT", " ");
				if (props0.get("contextStyle").toString().startsWith("links")) {
					boolean nl = "linksNL".equals(props0.get("contextStyle").toString());
					req.mLongTerm.put("SKIN7_CONTEXT", "<table "+(nl ? "" : "style='display: inline;'")+" cellspacing=0 cellpadding=0><tr><td style='padding: 8px 0px;'>"+sbAsLinks.toString()+"</td></tr></table>");
					sbAsLinks.append("</td>");
          if (nl) sbAsLinks.append("</tr><tr>");
  				req.mLongTerm.put("SKIN6_CONTEXT", "<td style='padding: 8px 0px;'>"+sbAsLinks.toString());
  				req.mLongTerm.put("SKIN2_CONTEXT_CUSTOM", "<div><SUB sCustomContextStyle></div>");
  				if (! "SKIN2".equals(mySkin)) {
  					req.mLongTerm.put("SKIN2_CONTEXT", "<div><SUB sCustomContextStyle></div>");
  				}
				} else if ("custom".equals(props0.get("contextStyle"))) {
  				req.mLongTerm.put("SKIN6_CONTEXT", "<SUB sCustomContextStyle>");
  				req.mLongTerm.put("SKIN7_CONTEXT", "<SUB sCustomContextStyle>");
  				req.mLongTerm.put("SKIN2_CONTEXT_CUSTOM", "<div><SUB sCustomContextStyle></div>");
  				if (! "SKIN2".equals(mySkin)) {
  					req.mLongTerm.put("SKIN2_CONTEXT", "<SUB sCustomContextStyle>");
  				}  				
				}
			}
    }    
    if (props.get("disableSkin15SwitchTrack") != null) {
			req.mLongTerm.put("SKIN15_CONTEXT", " ");
		}
    // CardiganGroup with more than three tracks adds a track select that reuses contextOptions.
    if ("1".equals((String) props0.get("CardiganGroup")) && count > 3) {   
      req.mLongTerm.put("CardiganExtraTracks", "<div style='float:right;padding:4px'><b>Switch Track:</b> <select xclass=formInput name='contextSelect' onchange<SUB ACC_OVERRIDE>='return selectMenuContext(this);'><option value='nothing'><SUB contextOptions></select></div>");      
    } else {
      req.mLongTerm.remove("CardiganExtraTracks");
    }
    
		if ("SKIN2".equals(mySkin)) {
			req.mLongTerm.put("OptionsSubmitButton", "<SUB SKIN2_OPTIONS_SUBMIT_BUTTON>");
			req.mLongTerm.put("mainMenuOptionsLabel", "<td class=formlabel><label for=mainMenuFunctionSelect><SUB sMainMenuOptions>:&nbsp;</label></td>");
			req.mLongTerm.put("viewBugOptionsLabel", "<td class=formlabel><label for=viewBugFunctionSelect><SUB sViewBugOptions>:&nbsp;</label></td>");
		} else {
			req.mLongTerm.put("OptionsSubmitButton", "<SUB OPTIONS_SUBMIT_BUTTON>");
			req.mLongTerm.put("mainMenuOptionsLabelInside", "<SUB sMainMenuOptions>:");
			req.mLongTerm.put("viewBugOptionsLabelInside", "<SUB sViewBugOptions>:");
		}
    req.mLongTerm.put("MENUFOOTER", "<SUB "+mySkin+"_MENUFOOTER>");
    req.mLongTerm.put("HEADER2", "<SUB "+mySkin+"_USERHEADER2>");
    req.mLongTerm.put("FOOTER2", "<SUB "+mySkin+"_USERFOOTER2>");
    Properties baseProps = ContextManager.getGlobalProperties(0);
		// Admins get the admin header, footer and links, with backup and shutdown only on
		// non-hosted systems. Other users get blanked admin menus, and read-only users their own
		// header and footer.
		if (ADMINSTRING.equals(type)) {
			req.mLongTerm.put("ADMIN", "1");
    	req.mLongTerm.put("HEADER2", "<SUB "+mySkin+"_ADMINHEADER2>");
    	req.mLongTerm.put("FOOTER2", "<SUB "+mySkin+"_ADMINFOOTER2>");
			if (baseProps.get("hostedSystem") == null) {
      	req.mLongTerm.put("ADMINBACKUPS", "<A HREF=\"<SUB URLADD>&page=com.other.AdminBackup\"><SUB sBackups></a>");
        req.mLongTerm.put("ADMINSHUTDOWN", "<A HREF=\"<SUB URLADD>&page=com.other.AdminShutdown\"><SUB sShutdown></a>");
        req.mLongTerm.put("SKIN6_ADMINBACKUPS", "aI(\"text=<nobr><SUB sBackups></nobr>;url=<SUB URLADD>&page=com.other.AdminBackup;\");");
        req.mLongTerm.put("SKIN6_ADMINSHUTDOWN", "aI(\"text=<nobr><SUB sShutdown></nobr>;url=<SUB URLADD>&page=com.other.AdminShutdown;\");");
			}
			if (baseProps.get("showSystemLogsLink") != null) {
      	req.mLongTerm.put("ADMINSYSTEMLOGS", "<A HREF=\"<SUB URLADD>&page=com.other.SystemLogs\"><SUB sSystemLogs></a>");
        req.mLongTerm.put("SKIN6_ADMINSYSTEMLOGS", "aI(\"text=<nobr><SUB sSystemLogs></nobr>;url=<SUB URLADD>&page=com.other.SystemLogs;\");");
			}
			if (baseProps.get("showFileShareLink") != null) {
      	req.mLongTerm.put("FILESHARELINK", "<A HREF=\"<SUB URLADD>&page=com.other.FileShare\"><SUB sFileShare></a>");
        req.mLongTerm.put("SKIN6_FILESHARELINK", "aI(\"text=<nobr><SUB sFileShare></nobr>;url=<SUB URLADD>&page=com.other.FileShare;\");");
			}
      req.mLongTerm.put("SetSystemDashboardLink", "<option value=\"editSystemDash\"><SUB sOptionEditSystemDash>");
		} else {
      req.mLongTerm.put("SKIN15ADMINMENU", " ");
      req.mLongTerm.put("SKIN16ADMINMENU", " ");
			if (READONLYSTRING.equals(type)) {
				req.mLongTerm.put("READONLY", "1");
        req.mLongTerm.put("HEADER2", "<SUB "+mySkin+"_READONLYHEADER2>");
        req.mLongTerm.put("FOOTER2", "<SUB "+mySkin+"_READONLYFOOTER2>");
			}
		}
		// The track's additional CSS is wrapped by AdminCSS when present, and otherwise set to an
		// empty value so the key always exists.
		Hashtable additionalCSS = ci.getHashtable(ConfigInfo.ADDITIONAL_CSS);
		if (additionalCSS.get("css") == null) {
			req.mLongTerm.put("ADDITIONAL_CSS", "");
		} else {
			req.mLongTerm.put("ADDITIONAL_CSS", AdminCSS.wrapAdditionalCSS(""+additionalCSS.get("css")));
		}

    // The profile's test spec type wins; otherwise the TestCaseManager hookup may supply one.
    if (up != null && up.mTestSpecType != null) {
      req.mLongTerm.put("TESTSPEC_TYPE", up.mTestSpecType);
    } else {
      String testSpecType = (String) HookupManager.getInstance().callHookup("selroria.fts.TestCaseManager.getTestSpecType", req, null);
      if (testSpecType != null) {
        req.mLongTerm.put("TESTSPEC_TYPE", testSpecType);
      }
    }
    HookupManager.getInstance().callHookup("selroria.fts.TestCaseManager.setupTestSpecMenu", req, null);
    req.mLongTerm.remove("SetDefinition");
		// Security filters come from the user's groups and are stored only when the list is not
		// empty; see getSecFiltersForGroups for when it is emptied.
		Vector secFilters = com.other.Login.getSecFiltersForGroups(req, groupNames);
    req.mLongTerm.put("group", groupNames);
    if (up != null && up.es1 != null && up.es1.recipient != null) {
      req.mLongTerm.put("email", up.es1.recipient);
    }
		if (! secFilters.isEmpty()) {
			req.mLongTerm.put("SECFILTER", secFilters);
		}
    HookupManager.getInstance().callHookup("com.other.Login.skinCheck", req, mySkin);
    try {
      SkinManager.getInstance().customizeMenu(req, groupNames);
    } catch (Exception ex) {
      ExceptionHandler.handleException(ex);
    }
	  // A default filter preloads the main menu set definition. Closed items are shown only when
	  // FilterBugs allows it, and the filter's sorting is used when enabled.
	  if (up.mDefFilterId > 0) {
	    FilterStruct fs = null;
	    try {
	      fs = bm.getFilter(up.mDefFilterId);
	    } catch (NumberFormatException nfe) {
	      ExceptionHandler.addMessage("Could not select filter: [" + up.mDefFilterId + "]");
	    }
	    if (fs != null) {
				fs.mHideClosed = true;
				if (FilterBugs.checkIfDisplayClosed(fs, req)) {
					fs.mHideClosed = false;
				}
        SetDefinition sd = MainMenu.getSetDefinition(req);
        if (fs.mUseSorting) {
          sd.mBugComparer = fs.getBugComparer();
        }
        sd.mFilterStruct = fs;
			}
	  }
		
		Properties server = ContextManager.getGlobalProperties(contextId);
    // verifyOptionalSettings reads the user type again through getUserType for the request's
    // track.
    verifyOptionalSettings(req);
    // check for tabs set to show
    String defaultTab = EditColumn.checkVisibleTabs(req, up);
    if (defaultTab.length() == 0) {  // disable the options menu if no tabs selected
      req.mLongTerm.put("M_NORMALEDITPROFILE", " ");
      req.mLongTerm.put("M_SEP_NORMALEDITPROFILE", " ");
      req.mLongTerm.put("SKIN6_M_NORMALEDITPROFILE", " ");
    }		
        
		// styleName defaults to main.css unless the track sets one.
		String styleName = "main.css";
		if (server.get("styleName") != null) {
			styleName = (String) server.get("styleName");
		}
    req.mLongTerm.put("styleName", styleName);
    if (props0.get("enableLanguageLinks") == null) {
      req.mLongTerm.put("languageOptions", " ");
    } else {
      ChangeLanguage.setChangeLanguageString(req);
    }
    if ("1".equals((String) props0.get("disableIMAGE"))) {
      req.mLongTerm.put("IMAGE", " ");
      req.mLongTerm.put("LOGINIMAGE", " ");
    }
		if (ContextManager.isAccessible(req)) {  // hide help links
			req.mLongTerm.put("sTrialHelp", " ");
      req.mLongTerm.put("sTrialHelpLink", " ");
      req.mLongTerm.put("sHelpLink", " ");
      req.mLongTerm.put("M_SEP_HELP", " ");
      req.mLongTerm.put("sHelp", " ");        
      req.mLongTerm.put("MILONIC_HELP", " ");
		}
		if ("1".equals(props0.get("GOTODEFAULT"))) {
			req.mLongTerm.put("GOTODEFAULT", "SELECTED");
		}
    MainMenu.getSkinMenus(req);
		// special booleans to hide/show things on MainMenuForms
    if ("1".equals((String) props0.get("CardiganGroup"))) {
      req.mLongTerm.put("fileTreeDisplay", "style='display:none;'");
      req.mLongTerm.put("RISKPROJECTMENU", " ");
      req.mLongTerm.put("sJS_HOPSCOTCH", " ");
      // CardiganProject passes the project to relationship links, and otherwise the area,
      // URI-encoded in both cases.
      if ("1".equals((String) props0.get("CardiganProject"))) {
        req.mLongTerm.put("additionalRelationshipVariables", "&bs.mProject=\"+encodeURIComponent('<SUB bs.mProject>')+\"&URIEncoded=1");
      } else {
        req.mLongTerm.put("additionalRelationshipVariables", "&bs.mArea=\"+encodeURIComponent('<SUB bs.mArea>')+\"&URIEncoded=1");
      }
    }
    HtmlDescription.updateRtfStrings(req, props0);
	}

  /**
   * Each top search option left unset blanks its form and SKIN15_alternateIfTop. Setting either
   * option adds search icon padding.
   */
  public static void setSkin15Search(Request req, Properties props) {
    if (props.get("skin15GotoFormTop") == null) {
      req.mLongTerm.put("SKIN15GOTOFORM_TOP", " ");
      req.mLongTerm.put("SKIN15_alternateIfTop", " ");
    } else {
      req.mLongTerm.put("SKIN15_ICON_SEARCH_PADRIGHT", "<SUB SKIN15_ICON_SEARCH>");
    }
    if (props.get("skin15SearchFormTop") == null) {
      req.mLongTerm.put("SKIN15SEARCHFORM_TOP", " ");
      req.mLongTerm.put("SKIN15_alternateIfTop", " ");
    } else {
      req.mLongTerm.put("SKIN15_ICON_SEARCH_PADRIGHT", "<SUB SKIN15_ICON_SEARCH>");
    }
  }
  
  /**
   * Returns one filter per group, but an empty list as soon as a group has no filter. With
   * readonlyGroupOverrides and a read-only group, filterless groups add one empty filter instead.
   * Example: groups A (filter F) and B (none) give an empty list, or F plus an empty filter under
   * the override.
   */
  public static Vector getSecFiltersForGroups(Request req, Vector groupNames) {
    Vector groups = Group.getGroupsFromGroupNames(req, groupNames);
		Vector secFilters = new Vector();
    if (groups == null) {
      return secFilters;
    }
    boolean readOnlyGroupOverride = false;
    // if property readonlyGroupOverrides exist and user has read only group - set that security on
    Enumeration e;
    if (ContextManager.getGlobalProperties(0).get("readonlyGroupOverrides") != null) {
      e = groups.elements();
      while (e.hasMoreElements()) {
        Group g = (Group) e.nextElement();
        if (g.mReadonly) {
          readOnlyGroupOverride = true;
          break;
        }
      }
    }
		boolean addEmptyFilter = false;
    int context = -1;
		e = groups.elements();
		while (e.hasMoreElements()) {
			Group g = (Group) e.nextElement();
			if (g == null) {
				continue;
			}
			FilterStruct secFilter = g.getFilter();
			if (secFilter != null) {
        secFilter.mHideClosed = false;
				secFilters.addElement(secFilter);
			} else {
        if (readOnlyGroupOverride) { // readonly override, so set security to empty filter
          addEmptyFilter = true;
          context = g.mContextId;
        } else {
  				secFilters = new Vector();
  				break;
  			}
			}
		}
    if (addEmptyFilter) {
      FilterStruct emptyFilter = new FilterStruct(context);
      emptyFilter.mHideClosed = false;
      secFilters.addElement(emptyFilter);
    }
		return secFilters;
  }
  
	/**
	 * Verifies required settings such as version field control, area field control, 
	 * submit buttons, edit profile link, etc.
	 *
	 * @param req Request
	 */
	public static void verifyOptionalSettings(Request req) {
    // Re-applies toggles from track and global properties. Each disable flag blanks its
    // substitution keys and otherwise removes them, so repeated calls end in the same state.
    // Edit-profile entries are cleared first, then blanked for normal users with
    // disableNormalEditProfile and for read-only users unless enableReadOnlyEditProfile.
    String login = req.getAttribute("login");
	  String type = Login.getUserType(req, login, ContextManager.getContextId(req));
		Properties server = ContextManager.getGlobalProperties(req);
    Properties global = ContextManager.getGlobalProperties(0);
    Hashtable strings = ContextManager.getConfigInfo(req).getHashtable(ConfigInfo.STRINGS);
		if (server.get("disableVer") != null) {
	    req.mLongTerm.put("NEWBUGVERSIONFIELDS", " ");
			req.mLongTerm.put("MODIFYBUGVERSIONFIELDS", " ");
			req.mLongTerm.put("VIEWBUGVERSIONFIELDS", " ");
			req.mLongTerm.put("COLUMNVERSIONCHECKS", " ");
			req.mLongTerm.put("FILTERVERSIONFIELDS", " ");
			req.mLongTerm.put("FILTERENVIRONMENTFIELD", " ");
		} else {
			req.mLongTerm.remove("NEWBUGVERSIONFIELDS");
			req.mLongTerm.remove("MODIFYBUGVERSIONFIELDS");
			req.mLongTerm.remove("VIEWBUGVERSIONFIELDS");
			req.mLongTerm.remove("COLUMNVERSIONCHECKS");
			req.mLongTerm.remove("FILTERVERSIONFIELDS");
			req.mLongTerm.remove("FILTERENVIRONMENTFIELD");
		}
		if (server.get("disableArea") != null) {
			req.mLongTerm.put("NEWBUGAREAFIELD", " ");
			req.mLongTerm.put("MODIFYBUGAREAFIELD", " ");
			req.mLongTerm.put("VIEWBUGAREAFIELD", " ");
			req.mLongTerm.put("COLUMNAREACHECK", " ");
			req.mLongTerm.put("FILTERAREAFIELD", " ");
		} else {
			req.mLongTerm.remove("NEWBUGAREAFIELD");
			req.mLongTerm.remove("MODIFYBUGAREAFIELD");
			req.mLongTerm.remove("VIEWBUGAREAFIELD");
			req.mLongTerm.remove("COLUMNAREACHECK");
			req.mLongTerm.remove("FILTERAREAFIELD");
		}
    req.mLongTerm.remove("M_NORMALEDITPROFILE");
    req.mLongTerm.remove("M_SEP_NORMALEDITPROFILE");
    req.mLongTerm.remove("SKIN6_M_NORMALEDITPROFILE");
    req.mLongTerm.remove("sMainMenuCustomizeLink");
    req.mLongTerm.remove("sOptionMainMenuCustomizeOption");
    req.mLongTerm.remove("sOptionEmailResponseOption");
    req.mLongTerm.remove("DASHBOARDOPTIONS");
    req.mLongTerm.put("M_READONLYEDITPROFILE", " ");
    req.mLongTerm.put("M_SEP_READONLYEDITPROFILE", " ");
    req.mLongTerm.put("SKIN6_M_READONLYEDITPROFILE", " ");
		if ((! READONLYSTRING.equals(type)) && (! ADMINSTRING.equals(type)) && (server.get("disableNormalEditProfile") != null)) {
			req.mLongTerm.put("M_NORMALEDITPROFILE", " ");
    	req.mLongTerm.put("M_SEP_NORMALEDITPROFILE", " ");
    	req.mLongTerm.put("SKIN6_M_NORMALEDITPROFILE", " ");
      req.mLongTerm.put("sMainMenuCustomizeLink", " ");
      req.mLongTerm.put("sOptionMainMenuCustomizeOption", " ");
      req.mLongTerm.put("sOptionEmailResponseOption", " ");
      req.mLongTerm.put("DASHBOARDOPTIONS", " ");
			req.mLongTerm.put("SKIN15_EDITPROFILE", " ");
    }
		if (READONLYSTRING.equals(type)) {
      if (server.get("enableReadOnlyEditProfile") != null) {
      	req.mLongTerm.remove("M_READONLYEDITPROFILE");
      	req.mLongTerm.remove("M_SEP_READONLYEDITPROFILE");
      	req.mLongTerm.remove("SKIN6_M_READONLYEDITPROFILE");
      } else {
        req.mLongTerm.put("sMainMenuCustomizeLink", " ");
        req.mLongTerm.put("sOptionMainMenuCustomizeOption", " ");
        req.mLongTerm.put("sOptionEmailResponseOption", " ");
        req.mLongTerm.put("DASHBOARDOPTIONS", " ");
      }
    }
    if (server.get("disableEmailDetailsOption") != null) {
      req.mLongTerm.put("sOptionEmailDetailsOption", " ");
    }
    if (global.get("disableLogout") == null) {
      req.mLongTerm.remove("M_LOGOUT");
      req.mLongTerm.remove("M_SEP_LOGOUT");
      req.mLongTerm.remove("MILONIC_LOGOUT");
    } else {
      req.mLongTerm.put("M_LOGOUT", " ");
      req.mLongTerm.put("M_SEP_LOGOUT", " ");
      req.mLongTerm.put("MILONIC_LOGOUT", " ");
    }
		if (server.get("disablepm") != null) {
			req.mLongTerm.put("NEWBUGPMFIELDS", " ");
			req.mLongTerm.put("MODIFYBUGPMFIELDS", " ");
			req.mLongTerm.put("VIEWBUGPMFIELDS", " ");
			req.mLongTerm.put("COLUMNPMCHECKS", " ");
			req.mLongTerm.put("FILTERBUGPMFIELDS", " ");
		} else {
			req.mLongTerm.remove("NEWBUGPMFIELDS");
			req.mLongTerm.remove("MODIFYBUGPMFIELDS");
			req.mLongTerm.remove("VIEWBUGPMFIELDS");
			req.mLongTerm.remove("COLUMNPMCHECKS");
			req.mLongTerm.remove("FILTERBUGPMFIELDS");
		}
		if (server.get("enableFirstDesc") == null) {
			req.mLongTerm.put("VIEWBUGFIRSTDESCFIELD", " ");
		} else {
			req.mLongTerm.remove("VIEWBUGFIRSTDESCFIELD");
		}
		if (server.get("enableLastDesc") == null) {
			req.mLongTerm.put("VIEWBUGLASTDESCFIELD", " ");
		} else {
			req.mLongTerm.remove("VIEWBUGLASTDESCFIELD");
		}   
    // With the global disableDashboard unset, the dashboard keys are removed, then the personal
    // dashboard is blanked or restored according to disablePersonalDashboard.
    if (global.get("disableDashboard") != null) {
			disableDashboard(req);
    } else {
      enableDashboard(req);
      if (global.get("disablePersonalDashboard") != null) {
        disablePersonalDashboard(req);
      } else {
        enablePersonalDashboard(req);
      }
    }
    if (global.get("enableTrackHierarchy") == null) {
    	req.mLongTerm.put("TRIALHIERARCHYCOMMENTSTART", "<!--");
    	req.mLongTerm.put("TRIALHIERARCHYCOMMENTEND", "-->");
    }
    if (global.get("normalSystemMessage") == null) {
			req.mLongTerm.put("MILONIC_SYSTEMMESSAGE", " ");
    } else {
    	req.mLongTerm.remove("MILONIC_SYSTEMMESSAGE");
    }
    // The mail user availability admin entry depends on
    // LanguageIdentifierAssignAlg.loadUnavailable.
    if (new LanguageIdentifierAssignAlg().loadUnavailable()) {
      req.mLongTerm.put("SKIN6_ADMINMAILUSERAVAILABILITY", "aI(\"text=<SUB sMailRule> User Availability;url=<SUB URLADD>&page=com.other.AdminMailUserAvailability;\");");
    } else {
      req.mLongTerm.remove("SKIN6_ADMINMAILUSERAVAILABILITY");
    }
    
    StringAccess sa = StringAccess.getInstance(req);
    sa.checkStringAccess(req);
	}
  
  public static void disableDashboard(Request req) {
    // Blanks every dashboard entry and points the home link at the main menu. DASHBOARD_DISABLED
    // is the flag createSkin11Drops checks.
    req.mLongTerm.put("MILONIC_HOME_URL", "url=<SUB URLADD>&page=com.other.MainMenu;");
    req.mLongTerm.put("DASHBOARDOPTIONS", " ");
    req.mLongTerm.put("ADDTODASHBOARD", " ");
    req.mLongTerm.put("ADDTODASHBOARDSYS", " ");
  	req.mLongTerm.put("SKIN6_M_DASHBOARD", " ");
  	req.mLongTerm.put("M_SEP_DASHBOARD", " ");
  	req.mLongTerm.put("M_DASHBOARD", " ");
    req.mLongTerm.put("SKIN15_DASHBOARD", " ");
    req.mLongTerm.put("DASHBOARD_DISABLED", "1");
  }
  
  public static void enableDashboard(Request req) {
    // Removes exactly the keys disableDashboard sets, including DASHBOARD_DISABLED.
    req.mLongTerm.remove("MILONIC_HOME_URL");
    req.mLongTerm.remove("DASHBOARDOPTIONS");
    req.mLongTerm.remove("ADDTODASHBOARD");
    req.mLongTerm.remove("ADDTODASHBOARDSYS");
  	req.mLongTerm.remove("SKIN6_M_DASHBOARD");
  	req.mLongTerm.remove("M_SEP_DASHBOARD");
  	req.mLongTerm.remove("M_DASHBOARD");
    req.mLongTerm.remove("SKIN15_DASHBOARD");
    req.mLongTerm.remove("DASHBOARD_DISABLED");
  }
  
  public static void disablePersonalDashboard(Request req) {
    // Blanks only the personal dashboard options and add-to-dashboard entries; the dashboard
    // itself stays.
    req.mLongTerm.put("DASHBOARDOPTIONS", " ");
    req.mLongTerm.put("ADDTODASHBOARD", " ");
    req.mLongTerm.put("ADDTODASHBOARDSYS", " ");
    req.mLongTerm.put("sPersonalDashboardOptions", " ");
  }
  
  public static void enablePersonalDashboard(Request req) {
    req.mLongTerm.remove("DASHBOARDOPTIONS");
    req.mLongTerm.remove("ADDTODASHBOARD");
    req.mLongTerm.remove("ADDTODASHBOARDSYS");
    req.mLongTerm.remove("sPersonalDashboardOptions");
  }
  
  public static String getUserIgnoreCase(String uid, Hashtable users) {
    // Tries an exact match first, then a linear scan comparing lowercase forms. Returns the stored
    // key, or null when nothing matches. If several keys differ only in case, the first the
    // Hashtable enumerates is returned.
    if (users.get(uid) != null) return uid;
    Enumeration e = users.keys();
    while (e.hasMoreElements()) {
      String key = (String) e.nextElement();
      if (key.toLowerCase().equals(uid.toLowerCase())) {
        return key;
      }
    }
    return null;
  }
  
  public static String shiftRememberCookie(Object in, int adj) {
	  // Adds adj to every byte of the ISO-8859-1 encoding, wrapping within a byte, and decodes
	  // with the same charset, so +n is undone by -n. 0xFF shifted by +4 becomes 0x03 and returns
	  // to 0xFF. Characters outside ISO-8859-1 become '?' before shifting.
	  String stringin = in.toString();
	  byte[] b = null;
	  try { b = stringin.getBytes("ISO-8859-1"); } catch (Exception ex) { b = stringin.getBytes(); }
	  for (int c = 0; c < b.length; c++) {
	  	b[c] = (byte) (b[c] + adj);
	  }
	  try { return new String(b, "ISO-8859-1"); } catch (Exception e) {  }
	  return new String(b);
	}
	  
  public static void addMessageToLdapLog(String message) {
    // Sends the message to the addMessageToLdapLog hookup and ignores any failure, so logging
    // never stops a login.
    try {
      HookupManager.getInstance().callHookup("addMessageToLdapLog", null, message);
    } catch (Exception e) { }
  }

}
