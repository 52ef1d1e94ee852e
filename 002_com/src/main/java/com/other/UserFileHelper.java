/*
 * Loads and stores the user profiles of one track through StorageHelper, keeping the loaded ones
 * in the BugManager's mUserProfiles map keyed by login. doLoad reads one properties file per
 * profile. storeUser writes one, first giving a profile without a uid a number taken from the
 * userCount counter.
 */
package com.other;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Properties;

/**
 * Stores user profiles as u&lt;uid&gt;.usr (UTF-8 properties) in the track's
 * folder; userCount holds the next uid.
 */
public class UserFileHelper extends StorageHelper {

  public static final String COUNTFILE = "userCount";

  public UserFileHelper(BugManager bm) {
    super(bm, ".usr", "u");
  }

  public void doReset() {
    mBugManager.mUserProfiles.clear();
  }

  public void doLoad(long id, boolean fromTemplate) throws SelroriaDataAccessException, IOException {
    BufferedReader br = getBufferedReader(mPrefix + id + mExtension);
    Properties p = new Properties();
    p.load(br);
    br.close();
    UserProfile up = UserProfile.fromProperties(mContextId, p);
    // A file without a login is read but not kept; the uid comes from the file name, not from the
    // file's contents.
    if (up.mLoginId != null) {
      up.mUid = Long.valueOf(id);
      mBugManager.mUserProfiles.put(up.mLoginId, up);
    }
  }

  /**
   * Synchronized so concurrent calls on this helper read and write the counter one at a time.
   */
  public synchronized void storeUser(UserProfile up) throws Exception {
    if (up.mUid == null) {
      long id = getGenericIdNoIncrement(COUNTFILE);
      setGenericId(COUNTFILE, id);
      up.mUid = Long.valueOf(id);
    }
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    OutputStreamWriter w = new OutputStreamWriter(bos, "UTF-8");
    up.toProperties().store(w, null);
    w.close();
    storeFile(mDir, mPrefix + up.mUid + mExtension, bos.toByteArray());
  }

  /** removes the stored profiles */
  public void deleteBugData() throws Exception {
    deleteExtensionData();
    doReset();
  }
}
