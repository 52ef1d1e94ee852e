package com.other;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The data of one track: its user profiles and groups, and its items. Users
 * and items are read from the track's folder when first needed.
 */
public class BugManager {
  public int mContextId;
  public String mBugDir;
  public int mNumColumns = 0;
  public StorageHelper mBugStorageHelper;
  public StorageHelper mUserStorageHelper;

  Hashtable mUserProfiles = new Hashtable();
  Hashtable mBugList = new Hashtable();
  Hashtable mFilters = new Hashtable();
  Hashtable mReports = new Hashtable();
  Hashtable mAttachments = new Hashtable();
  boolean mUsersLoaded = false;
  boolean mBugsLoaded = false;

  public BugManager(int contextId, String dir) {
    mContextId = contextId;
    mBugDir = dir;
    mUserStorageHelper = new UserFileHelper(this);
    mBugStorageHelper = new BugFileHelper(this);
  }

  public static BugManager getInstance(int contextId) {
    return ContextManager.getBugManager(contextId);
  }

  public static BugManager getInstance(Integer contextId) {
    return ContextManager.getBugManager(contextId);
  }

  public int getContextId() {
    return mContextId;
  }

  public String getBugDirectory() {
    return mBugDir;
  }

  public StorageHelper getStorageHelper() {
    return mBugStorageHelper;
  }

  public String getDataAccessError() {
    return mBugStorageHelper.getDataAccessError();
  }

  /** a reader of a data file; with checkCharset, a first character c or x (or , with altCharsetPrefix) tells whether the rest is UTF-8 */
  public static BufferedReader getProperBufferedReader(InputStream is, boolean checkCharset, boolean altCharsetPrefix) throws IOException {
    if (!checkCharset) {
      return new BufferedReader(new InputStreamReader(is, MyByteArrayOutputStream.getBugCharset()));
    }
    java.io.PushbackInputStream pis = new java.io.PushbackInputStream(is, 1);
    int first = pis.read();
    if (first == FileHelper.CS_PREFIX || (altCharsetPrefix && first == FileHelper.ALT_CS_PREFIX)) {
      return new BufferedReader(new InputStreamReader(pis, "UTF-8"));
    }
    if (first != FileHelper.NO_CS_PREFIX && first >= 0) {
      pis.unread(first);
    }
    return new BufferedReader(new InputStreamReader(pis, MyByteArrayOutputStream.getSystemCharset()));
  }

  // --- users

  synchronized void loadUsers() {
    if (mUsersLoaded) return;
    mUsersLoaded = true;
    try {
      mUserStorageHelper.init();
    } catch (Exception ex) {
      ExceptionHandler.handleException(ex);
    }
  }

  public UserProfile getUserProfile(String login) {
    loadUsers();
    if (login == null) return null;
    return (UserProfile) mUserProfiles.get(login);
  }

  public Hashtable getUserProfileList() {
    loadUsers();
    return mUserProfiles;
  }

  public void addUserProfile(UserProfile up) {
    loadUsers();
    mUserProfiles.put(up.mLoginId, up);
  }

  /** stores the profile and keeps it in the list */
  public void storeUser(UserProfile up) throws Exception {
    mUserStorageHelper.storeUser(up);
    addUserProfile(up);
  }

  // --- groups

  public DropdownHashtable getGroupList() {
    return (DropdownHashtable) ContextManager.getConfigInfo(mContextId).getHashtable(ConfigInfo.GROUPS);
  }

  public Group getGroup(String name) {
    Object settings = getGroupList().get(name);
    if (settings == null) return null;
    return new Group(mContextId, name, settings.toString());
  }

  /** the groups of the names that exist in the track */
  public Vector getGroups(Vector groupNames) {
    Vector v = new Vector();
    if (groupNames == null) return v;
    for (int i = 0; i < groupNames.size(); i++) {
      Group g = getGroup((String) groupNames.elementAt(i));
      if (g != null) v.addElement(g);
    }
    return v;
  }

  // --- items

  synchronized void loadBugs() {
    if (mBugsLoaded) return;
    mBugsLoaded = true;
    try {
      mBugStorageHelper.init();
    } catch (Exception ex) {
      ExceptionHandler.handleException(ex);
    }
  }

  public Hashtable getBugList() {
    loadBugs();
    return mBugList;
  }

  /** the items that pass the set's security filters and filter, in the set's order */
  public Vector getBugList(SetDefinition sd, Request req) {
    Vector v = new Vector();
    Enumeration e = getBugList().elements();
    while (e.hasMoreElements()) {
      BugStruct bs = (BugStruct) e.nextElement();
      if (sd.mSecFilterVector != null && !sd.mSecFilterVector.isEmpty()) {
        boolean pass = false;
        for (int i = 0; i < sd.mSecFilterVector.size(); i++) {
          if (((FilterStruct) sd.mSecFilterVector.elementAt(i)).bugPass(bs, req)) pass = true;
        }
        if (!pass) continue;
      }
      if (sd.mFilterStruct != null && !sd.mFilterStruct.bugPass(bs, req)) continue;
      v.addElement(bs);
    }
    Collections.sort(v, sd.mBugComparer != null ? sd.mBugComparer : new BugComparer(mContextId));
    return v;
  }

  public BugStruct getBugFromBugTable(long id) {
    return (BugStruct) getBugList().get(Long.valueOf(id));
  }

  public BugStruct getFullBug(long id) throws SelroriaDataAccessException {
    return getFullBug(id, true);
  }

  /** the item read from its file; with cache, the one in the list when it is there */
  public BugStruct getFullBug(long id, boolean cache) throws SelroriaDataAccessException {
    if (cache) {
      BugStruct bs = getBugFromBugTable(id);
      if (bs != null) return bs;
    }
    try {
      return ((BugFileHelper) mBugStorageHelper).loadBug(id);
    } catch (IOException ex) {
      throw new SelroriaDataAccessException("Could not read item " + id + ": " + ex.getMessage());
    }
  }

  public void addBug(BugStruct bs) {
    getBugList().put(Long.valueOf(bs.mId), bs);
  }

  public void storeBug(BugStruct bs) throws IOException {
    ((BugFileHelper) mBugStorageHelper).storeBug(bs);
    addBug(bs);
  }

  public synchronized void resetBugList() {
    mBugList.clear();
    mBugsLoaded = false;
  }

  /** a filter of the track; filters are kept in the session, none is stored yet */
  public FilterStruct getFilter(int id) {
    return (FilterStruct) mFilters.get(Integer.valueOf(id));
  }

  /** a report of the track; none is stored yet */
  public ReportStruct getReport(long id) {
    return (ReportStruct) mReports.get(Long.valueOf(id));
  }

  /** the project of that name from the track's project.cfg, null when there is none */
  public Project getProject(String name) {
    if (name == null) return null;
    Object settings = ContextManager.getConfigInfo(mContextId).getHashtable(ConfigInfo.PROJECT).get(name);
    if (settings == null) return null;
    return new Project(name, settings.toString());
  }

  /** attachments of the track's items, by id */
  public Hashtable getAttachmentList() {
    return mAttachments;
  }

  /** what is held in memory */
  public Object getCacheInfo() {
    return "(" + mBugList.size() + " items, " + mUserProfiles.size() + " user profiles in memory)";
  }

  /** the data is kept in files, there is no database connection */
  public Object getOpenConnectionString() {
    return "Data folder: " + new java.io.File(mBugDir).getAbsolutePath();
  }

  /**
   * Links to items of other tracks kept in user fields as "track:id" whose
   * item does not link back; with store, the one-way links are removed.
   */
  public String removeOneWayRelatedTrackLinks(boolean store) {
    StringBuffer log = new StringBuffer();
    Enumeration e = getBugList().elements();
    while (e.hasMoreElements()) {
      BugStruct bs = (BugStruct) e.nextElement();
      boolean changed = false;
      Enumeration keys = ((Hashtable) bs.mUserFields.clone()).keys();
      while (keys.hasMoreElements()) {
        Integer field = (Integer) keys.nextElement();
        String val = bs.getValueOrEmptyString(bs.getUserField(field));
        int colon = val.indexOf(':');
        if (colon <= 0) continue;
        try {
          int track = Integer.parseInt(val.substring(0, colon));
          long id = Long.parseLong(val.substring(colon + 1));
          if (ContextManager.getInstance().getContext(track) == null) continue;
          BugStruct other = ContextManager.getBugManager(track).getBugFromBugTable(id);
          boolean back = false;
          if (other != null) {
            back = other.mUserFields.contains(mContextId + ":" + bs.mId);
          }
          if (!back) {
            log.append("Item " + bs.mId + " field " + field + ": one way link to " + val + "<br>");
            if (store) {
              bs.setUserField(field, null);
              changed = true;
            }
          }
        } catch (NumberFormatException nfe) { }
      }
      if (changed) {
        try {
          storeBug(bs);
        } catch (IOException ex) {
          ExceptionHandler.handleException(ex);
        }
      }
    }
    return log.toString();
  }
}
