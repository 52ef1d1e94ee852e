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

  /** the track given as a number or its text */
  public static BugManager getInstance(Object contextId) {
    return ContextManager.getBugManager(Integer.parseInt(contextId.toString().trim()));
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

  /** removes the user from the track: its entry in users.cfg and its stored profile */
  public void deleteUser(String login) throws Exception {
    ConfigInfo ci = ContextManager.getConfigInfo(mContextId);
    Hashtable users = ci.getHashtable(ConfigInfo.USERS);
    if (users.remove(login) != null) ci.updateHashtable(ConfigInfo.USERS, users);
    UserProfile up = getUserProfile(login);
    if (up != null && up.mUid != null) {
      new java.io.File(mBugDir, "u" + up.mUid + ".usr").delete();
    }
    mUserProfiles.remove(login);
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

  /** the logins of the track's users in the group */
  public Vector getUsersInGroup(Group g) {
    Vector v = new Vector();
    Enumeration e = getUserProfileList().elements();
    while (e.hasMoreElements()) {
      UserProfile up = (UserProfile) e.nextElement();
      if (up.mGroupName != null && up.mGroupName.contains(g.mGroupName)) v.addElement(up.mLoginId);
    }
    return v;
  }

  /** the logins of the users in any of the groups (names or Groups) */
  public Vector getUsersForGroups(Vector groups) {
    Vector v = new Vector();
    for (int i = 0; groups != null && i < groups.size(); i++) {
      Object o = groups.elementAt(i);
      Group g = (o instanceof Group) ? (Group) o : getGroup(o.toString());
      if (g == null) continue;
      Vector users = getUsersInGroup(g);
      for (int u = 0; u < users.size(); u++) {
        if (!v.contains(users.elementAt(u))) v.addElement(users.elementAt(u));
      }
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

  /** the item; FileNotFoundException when the track has no such item */
  public BugStruct getFullBug(long id) throws SelroriaDataAccessException, java.io.FileNotFoundException {
    if (getBugFromBugTable(id) == null && !new java.io.File(mBugDir, "b" + id + ".bug").exists()) {
      throw new java.io.FileNotFoundException("b" + id + ".bug");
    }
    return getFullBug(id, true);
  }

  /**
   * The item with its whole history, read from its file: a copy that the
   * page may change and clear (the list keeps its own). Without cache an item
   * that is only in the list (not yet stored) is not found.
   */
  public BugStruct getFullBug(long id, boolean cache) throws SelroriaDataAccessException {
    try {
      return ((BugFileHelper) mBugStorageHelper).loadBug(id);
    } catch (IOException ex) {
      BugStruct bs = cache ? getBugFromBugTable(id) : null;
      if (bs != null) return bs;
      throw new SelroriaDataAccessException("Could not read item " + id + ": " + ex.getMessage());
    }
  }

  public void addBug(BugStruct bs) {
    getBugList().put(Long.valueOf(bs.mId), bs);
  }

  public void storeBug(BugStruct bs) throws IOException {
    ((BugFileHelper) mBugStorageHelper).storeBug(bs);
    addBug(bs);
    if (LiveUpdateThread.isInitialized()) {
      LiveUpdateThread.push(bs);   // the main menus that show live updates learn of the change
    }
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
    return new Project(mContextId, name, settings.toString());
  }

  /** project name -> Project, from the track's project.cfg */
  public Hashtable getProjectList() {
    Hashtable h = new Hashtable();
    Enumeration e = ContextManager.getConfigInfo(mContextId).getHashtable(ConfigInfo.PROJECT).keys();
    while (e.hasMoreElements()) {
      String name = e.nextElement().toString();
      h.put(name, getProject(name));
    }
    return h;
  }

  /** the id the next new item gets */
  public long getBugIdNoIncrement() throws IOException {
    return mBugStorageHelper.getGenericIdNoIncrement(BugFileHelper.COUNTFILE);
  }

  /** the next new item gets the id next */
  public void setBugId(long next) throws IOException {
    mBugStorageHelper.setGenericId(BugFileHelper.COUNTFILE, next - 1);
  }

  // --- data imports running in a thread, one per user, and their progress messages

  Hashtable mImportThreads = new Hashtable();
  Hashtable mImportMessages = new Hashtable();

  public ImportConfirmThread getDataImportThread(String login) {
    return (ImportConfirmThread) mImportThreads.get(login);
  }

  public void addDataImportThread(ImportConfirmThread ict, String login) {
    mImportThreads.put(login, ict);
  }

  /** forgets the user's import and its messages */
  public void removeDataImportThread(String login) {
    mImportThreads.remove(login);
    mImportMessages.remove(login);
  }

  /** a progress message of the user's import; "%N" gives the percentage done */
  public void addDataImportMessage(String login, String message) {
    Vector v = (Vector) mImportMessages.get(login);
    if (v == null) {
      v = new Vector();
      mImportMessages.put(login, v);
    }
    v.addElement(message);
  }

  /** the progress messages of the user's import, oldest first */
  public Vector getDataImportMessages(String login) {
    Vector v = (Vector) mImportMessages.get(login);
    return (v == null) ? new Vector() : (Vector) v.clone();
  }

  /** the colspan of a value that fills the rest of a row: the numColumns property (label and value pairs) */
  public static int getExtraSpan(Request req) {
    BugManager bm = ContextManager.getBugManager(req);
    int n = bm.mNumColumns;
    if (n <= 0) {
      try {
        n = Integer.parseInt(ContextManager.getGlobalProperties(req).getProperty("numColumns", "1").trim());
      } catch (NumberFormatException nfe) {
        n = 1;
      }
    }
    return Math.max(1, n * 2 - 1);
  }

  /** the items whose parent is id */
  public Vector getChildren(long id) {
    Vector v = new Vector();
    Enumeration e = getBugList().elements();
    while (e.hasMoreElements()) {
      BugStruct bs = (BugStruct) e.nextElement();
      if (bs.mParent == id && bs.mId != id) v.addElement(bs);
    }
    return v;
  }

  public BugStruct getBug(long id) {
    return getBugFromBugTable(id);
  }

  public BugStruct getBugFromBugTable(Long id) {
    return getBugFromBugTable(id.longValue());
  }

  public BugStruct loadBug(long id) throws SelroriaDataAccessException {
    return getFullBug(id, false);
  }

  // --- user fields: the track's fields.cfg maps each field's name to its settings

  Hashtable mFieldTable = null;
  String mFieldSource = null;

  /** user field id -> UserField, read again when fields.cfg changed */
  public synchronized Hashtable getFieldTable() {
    Hashtable fields = ContextManager.getConfigInfo(mContextId).getHashtable(ConfigInfo.FIELDS);
    String source = fields.toString();
    if (mFieldTable == null || !source.equals(mFieldSource)) {
      Hashtable h = new Hashtable();
      Enumeration e = fields.keys();
      while (e.hasMoreElements()) {
        String name = (String) e.nextElement();
        UserField uf = UserField.fromConfigString(mContextId, name, (String) fields.get(name));
        if (uf != null) h.put(Integer.valueOf(uf.mId), uf);
      }
      mFieldTable = h;
      mFieldSource = source;
    }
    return mFieldTable;
  }

  /** field name -> UserField */
  public Hashtable getFldList() {
    Hashtable h = new Hashtable();
    Enumeration e = getFieldTable().elements();
    while (e.hasMoreElements()) {
      UserField uf = (UserField) e.nextElement();
      h.put(uf.mName, uf);
    }
    return h;
  }

  /** field id as a Double -> UserField, for sorting by id */
  public Hashtable getIntFldList() {
    Hashtable h = new Hashtable();
    Enumeration e = getFieldTable().elements();
    while (e.hasMoreElements()) {
      UserField uf = (UserField) e.nextElement();
      h.put(Double.valueOf(uf.mId), uf);
    }
    return h;
  }

  public UserField getField(int id) {
    return (UserField) getFieldTable().get(Integer.valueOf(id));
  }

  public UserField getField(double id) {
    return getField((int) id);
  }

  public UserField getField(String name) {
    return (UserField) getFldList().get(name);
  }

  /** the name of a column: user field 100 + N by its name, a built-in field by its title */
  public String getFieldName(Integer column) {
    if (column.intValue() >= MainMenu.USERFIELD_OFFSET) {
      UserField uf = getField(column.intValue() - MainMenu.USERFIELD_OFFSET);
      return (uf == null) ? "" : uf.mName;
    }
    Object t = MainMenu.mTitleTable.get(column);
    return (t == null) ? "" : HttpHandler.subst(t.toString(), null, null);
  }

  /** attachments of the track's items, by id */
  public synchronized Hashtable getAttachmentList() {
    if (mAttachments.isEmpty()) {
      Hashtable h = ContextManager.getConfigInfo(mContextId).getHashtable(ATTACHMENTS);
      Enumeration e = h.keys();
      while (e.hasMoreElements()) {
        String id = (String) e.nextElement();
        AttachmentDescriptor ad = AttachmentDescriptor.fromConfigString(mContextId, id, (String) h.get(id));
        if (ad != null) mAttachments.put(ad.mAttachmentId, ad);
      }
    }
    return mAttachments;
  }

  /** the table of attachment descriptors of the track */
  public static String ATTACHMENTS = "attachments.cfg";

  public AttachmentDescriptor getAttachmentById(int id) {
    return (AttachmentDescriptor) getAttachmentList().get(Integer.valueOf(id));
  }

  /** the attachments of an item, oldest first */
  public Vector getAttachments(long bugId) {
    Vector v = new Vector();
    Enumeration e = new SortedEnumeration(getAttachmentList().keys());
    while (e.hasMoreElements()) {
      AttachmentDescriptor ad = (AttachmentDescriptor) getAttachmentList().get(e.nextElement());
      if (ad.mBugId == bugId) v.addElement(ad);
    }
    return v;
  }

  public Vector getAttachments(int bugId) {
    return getAttachments((long) bugId);
  }

  /** the file holding an attachment's content */
  public java.io.File getAttachmentFile(AttachmentDescriptor ad) {
    return new java.io.File(new java.io.File(mBugDir, "attachments"), "a" + ad.mAttachmentId);
  }

  /** gives the attachment the next id and keeps its descriptor */
  public synchronized void addAttachment(AttachmentDescriptor ad) {
    Hashtable list = getAttachmentList();
    if (ad.mAttachmentId == null) {
      int next = 1;
      Enumeration e = list.keys();
      while (e.hasMoreElements()) next = Math.max(next, ((Integer) e.nextElement()).intValue() + 1);
      ad.mAttachmentId = Integer.valueOf(next);
    }
    ad.mContextId = mContextId;
    if (ad.mAttachmentDate == null) ad.mAttachmentDate = new java.util.Date();
    list.put(ad.mAttachmentId, ad);
    DropdownHashtable h = new DropdownHashtable();
    Enumeration e = list.elements();
    while (e.hasMoreElements()) {
      AttachmentDescriptor a = (AttachmentDescriptor) e.nextElement();
      h.put("" + a.mAttachmentId, a.toConfigString());
    }
    ContextManager.getConfigInfo(mContextId).updateHashtable(ATTACHMENTS, h);
  }

  /** stores the content (bytes, or a String as ISO-8859-1 bytes) of an attachment, adding it when new */
  public void storeAttachment(AttachmentDescriptor ad, Object content) throws IOException {
    if (ad.mAttachmentId == null || getAttachmentById(((Integer) ad.mAttachmentId).intValue()) == null) addAttachment(ad);
    java.io.File f = getAttachmentFile(ad);
    f.getParentFile().mkdirs();
    byte[] bytes = (content instanceof byte[]) ? (byte[]) content : content.toString().getBytes("ISO-8859-1");
    java.nio.file.Files.write(f.toPath(), bytes);
  }

  /** the content of an attachment as ISO-8859-1 text, "" when none is stored */
  public String getAttachmentContent(AttachmentDescriptor ad) {
    try {
      return new String(java.nio.file.Files.readAllBytes(getAttachmentFile(ad).toPath()), "ISO-8859-1");
    } catch (IOException ex) {
      return "";
    }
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
