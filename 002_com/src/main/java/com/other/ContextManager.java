package com.other;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * The tracks of the server. Track 0 lives in the data folder itself, track N
 * in its sub-folder dataN (a folder holding a server.cfg). On first start an
 * empty data folder gets track 0's tables from the server's resources.
 */
public class ContextManager {

  /** resource folder of track 0's initial tables */
  public static String TRACK0_RESOURCES = "com/other/track0/";
  public static String[] TRACK0_FILES = { "server.cfg", "users.cfg", "groups.cfg", "languages.cfg" };

  static ContextManager mInstance = null;

  String mBaseDir = ".";
  Hashtable mContexts = new Hashtable();
  Hashtable mConfigInfos = new Hashtable();
  Hashtable mBugManagers = new Hashtable();

  ContextManager(String baseDir) {
    mBaseDir = baseDir;
  }

  /** loads the tracks of a data folder; later calls of getInstance return them */
  public static synchronized ContextManager init(String baseDir) {
    ContextManager cm = new ContextManager(baseDir);
    mInstance = cm;
    cm.load();
    return cm;
  }

  public static synchronized ContextManager getInstance() {
    if (mInstance == null) {
      init(".");
    }
    return mInstance;
  }

  void load() {
    File base = new File(mBaseDir);
    base.mkdirs();
    if (!new File(base, ConfigInfo.SERVER).exists()) {
      for (int i = 0; i < TRACK0_FILES.length; i++) {
        copyResource(TRACK0_RESOURCES + TRACK0_FILES[i], new File(base, TRACK0_FILES[i]));
      }
    }
    addContext(0, base.getPath());
    String[] list = base.list();
    if (list != null) {
      for (int i = 0; i < list.length; i++) {
        if (!list[i].startsWith("data")) continue;
        try {
          int id = Integer.parseInt(list[i].substring(4));
          File dir = new File(base, list[i]);
          if (id > 0 && new File(dir, ConfigInfo.SERVER).exists()) {
            addContext(id, dir.getPath());
          }
        } catch (NumberFormatException nfe) { }
      }
    }
  }

  void addContext(int id, String dir) {
    Integer key = Integer.valueOf(id);
    mConfigInfos.put(key, new ConfigInfo(id, dir));
    mContexts.put(key, new Context(id, dir));
    mBugManagers.put(key, new BugManager(id, dir));
  }

  static void copyResource(String name, File to) {
    try {
      InputStream is = ZipReader.getInstance().readFile(name);
      if (is == null) return;
      FileOutputStream fos = new FileOutputStream(to);
      is.transferTo(fos);
      fos.close();
      is.close();
    } catch (Exception ex) {
      ExceptionHandler.handleException(ex);
    }
  }

  /** the data folder */
  public String getBaseDir() {
    return mBaseDir;
  }

  // --- tracks

  public static int getContextId(Request req) {
    if (req != null) {
      String c = req.getAttribute("CONTEXT");
      if (c.length() > 0) {
        try {
          Integer id = Integer.valueOf(c.trim());
          if (getInstance().mContexts.get(id) != null) {
            return id.intValue();
          }
        } catch (NumberFormatException nfe) { }
      }
    }
    return getDefaultContextId();
  }

  public static Enumeration getContextList() {
    return new SortedEnumeration(getInstance().mContexts.keys());
  }

  public int getActiveContextCount() {
    return mContexts.size();
  }

  public Context getContext(int contextId) {
    return (Context) mContexts.get(Integer.valueOf(contextId));
  }

  public Context getContext(Integer contextId) {
    return getContext(contextId.intValue());
  }

  public Context getContext(Request req) {
    return getContext(getContextId(req));
  }

  /** the track shown after login: the defaultContext property, else the lowest track */
  public static int getDefaultContextId() {
    ContextManager cm = getInstance();
    try {
      Integer id = Integer.valueOf(getGlobalProperties(0).getProperty("defaultContext", "").trim());
      if (cm.mContexts.get(id) != null) return id.intValue();
    } catch (NumberFormatException nfe) { }
    Enumeration e = getContextList();
    if (e.hasMoreElements()) return ((Integer) e.nextElement()).intValue();
    return 0;
  }

  /** the default track of a user (property defaultContext.login), -1 when none is set */
  public static int getDefaultContextId(String login) {
    try {
      Integer id = Integer.valueOf(getGlobalProperties(0).getProperty("defaultContext." + login, "").trim());
      if (getInstance().mContexts.get(id) != null) return id.intValue();
    } catch (NumberFormatException nfe) { }
    return -1;
  }

  /** the track to show when contextId is the user's track: the defaultContext property when set */
  public static int getDefaultContextId(int contextId) {
    String def = getGlobalProperties(0).getProperty("defaultContext");
    if (def != null && def.trim().length() > 0) {
      return getDefaultContextId();
    }
    return contextId;
  }

  /** the tracks in which login is a user */
  public Vector getContextsForUser(String login) {
    Vector v = new Vector();
    Enumeration e = getContextList();
    while (e.hasMoreElements()) {
      Integer i = (Integer) e.nextElement();
      if (getConfigInfo(i.intValue()).getHashtable(ConfigInfo.USERS).get(login) != null) {
        v.addElement(i);
      }
    }
    return v;
  }

  /** accessible mode (plain pages for screen readers), chosen per session */
  public static boolean isAccessible(Request req) {
    return req != null && "1".equals(req.mLongTerm.get("ACCESSIBLE"));
  }

  // --- configuration

  public static ConfigInfo getConfigInfo(int contextId) {
    ConfigInfo ci = (ConfigInfo) getInstance().mConfigInfos.get(Integer.valueOf(contextId));
    if (ci == null) {
      ci = (ConfigInfo) getInstance().mConfigInfos.get(Integer.valueOf(0));
    }
    return ci;
  }

  public static ConfigInfo getConfigInfo(Integer contextId) {
    return getConfigInfo(contextId.intValue());
  }

  public static ConfigInfo getConfigInfo(Request req) {
    return getConfigInfo(getContextId(req));
  }

  public static Properties getGlobalProperties(int contextId) {
    return (Properties) getConfigInfo(contextId).getHashtable(ConfigInfo.SERVER);
  }

  public static Properties getGlobalProperties(Request req) {
    return getGlobalProperties(getContextId(req));
  }

  /** takes up changed properties: the SAML settings and the active modules */
  public void setGlobalProperties() {
    SamlHandler.init();
    BugTrack.initializeModules();
  }

  // --- data

  public static BugManager getBugManager(int contextId) {
    BugManager bm = (BugManager) getInstance().mBugManagers.get(Integer.valueOf(contextId));
    if (bm == null) {
      bm = (BugManager) getInstance().mBugManagers.get(Integer.valueOf(0));
    }
    return bm;
  }

  public static BugManager getBugManager(Integer contextId) {
    return getBugManager(contextId.intValue());
  }

  public static BugManager getBugManager(Request req) {
    return getBugManager(getContextId(req));
  }

  /** the ids of the tracks, in order */
  public static SortedEnumeration getContextListSorted() {
    return new SortedEnumeration(getContextList());
  }

  /** the ids of the tracks the session's user has a profile in, in order */
  public static Vector getAccessibleContextList(Request req) {
    Vector v = new Vector();
    Object login = req.mLongTerm.get("login");
    Enumeration e = getContextListSorted();
    while (e.hasMoreElements()) {
      Integer id = (Integer) e.nextElement();
      if (login == null || getBugManager(id).getUserProfile(login.toString()) != null) v.addElement(id);
    }
    return v;
  }
}
