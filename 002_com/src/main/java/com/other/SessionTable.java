package com.other;

import java.security.SecureRandom;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import com.other.auth.MfaAuthTypeInterface;

/**
 * The logged-in sessions: session id -> the session's long term table (the
 * table of its current track, holding "longTermTable", the tables of all its
 * tracks by track id).
 */
public class SessionTable {

  public static SessionTable mSessionTable = new SessionTable();

  static SecureRandom mRandom = new SecureRandom();

  Hashtable mTable = new Hashtable();

  public static SessionTable getInstance() {
    return mSessionTable;
  }

  public Hashtable get(String sessionId) {
    if (sessionId == null) return null;
    return (Hashtable) mTable.get(sessionId);
  }

  public int size() {
    return mTable.size();
  }

  static String newSessionId() {
    byte[] b = new byte[16];
    mRandom.nextBytes(b);
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < b.length; i++) {
      sb.append(Integer.toHexString((b[i] & 0xff) | 0x100).substring(1));
    }
    return sb.toString();
  }

  /**
   * keeps the request's long term table under its session id (a new one if it
   * has none) and sends the id as a cookie; when the tables of a session are
   * built again, the multi-factor authentication it passed stays passed
   */
  public static void putSession(Request req) {
    Hashtable old = mSessionTable.get(req.mSessionId);
    if (old == null) {
      req.mSessionId = newSessionId();
    } else if (old != req.mLongTerm && old.get("longTermTable") != req.mLongTerm.get("longTermTable")) {
      Vector keys = new Vector();
      keys.addElement("MFA_TIER_PASSED");
      keys.addElement("SKIPMFA");
      MfaAuthTypeInterface[] types = Login.getMfaAuthInstances();
      for (int i = 0; i < types.length; i++) {
        keys.addElement(types[i].authName());
      }
      for (int i = 0; i < keys.size(); i++) {
        Object val = old.get(keys.elementAt(i));
        if (val != null && req.mLongTerm.get("longTermTable") != null) {
          Login.setInAllTracks(req.mLongTerm, (String) keys.elementAt(i), val.toString());
        }
      }
    }
    mSessionTable.mTable.put(req.mSessionId, req.mLongTerm);
    req.mCurrent.put("sessionId", req.mSessionId);
    req.mHttpHeaders.put("Set-Cookie-sessionId", "sessionId=" + req.mSessionId
      + "; Path=/; HttpOnly; " + HttpHandler.secureCookieOptions(req));
  }

  /** forgets the request's session */
  public static void removeSessionId(Request req) {
    if (req.mSessionId != null) {
      mSessionTable.mTable.remove(req.mSessionId);
    }
    req.mSessionId = null;
    req.mCurrent.remove("sessionId");
  }

  /** ends the session: forgets it and leaves the request with an empty long term table */
  public static void logout(Request req) {
    removeSessionId(req);
    req.mLongTerm = new Hashtable();
  }

  /** sets key in the tables of track contextId of every session */
  public static void setInAllSessions(String key, String val, int contextId) {
    Enumeration e = mSessionTable.mTable.elements();
    while (e.hasMoreElements()) {
      Hashtable lt = trackTable((Hashtable) e.nextElement(), Integer.valueOf(contextId));
      if (lt != null) lt.put(key, val);
    }
  }

  /** removes key from the tables of track contextId of every session */
  public static void removeInAllSessions(String key, Integer contextId) {
    Enumeration e = mSessionTable.mTable.elements();
    while (e.hasMoreElements()) {
      Hashtable lt = trackTable((Hashtable) e.nextElement(), contextId);
      if (lt != null) lt.remove(key);
    }
  }

  static Hashtable trackTable(Hashtable longTerm, Integer contextId) {
    Hashtable ltt = (Hashtable) longTerm.get("longTermTable");
    if (ltt == null) return null;
    return (Hashtable) ltt.get(contextId);
  }
}
