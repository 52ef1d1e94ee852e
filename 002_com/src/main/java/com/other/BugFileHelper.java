package com.other;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Properties;

/**
 * Stores items as b&lt;id&gt;.bug (UTF-8 properties) in the track's folder;
 * bugCount holds the next id.
 */
public class BugFileHelper extends StorageHelper {

  public static final String COUNTFILE = "bugCount";
  /** when set, descriptions of history entries are not kept in memory */
  public static boolean skipLargeEntries = false;

  public BugFileHelper(BugManager bm) {
    super(bm, ".bug", "b");
  }

  public void doReset() {
    mBugManager.mBugList.clear();
  }

  public void doLoad(long id, boolean fromTemplate) throws SelroriaDataAccessException, IOException {
    mBugManager.mBugList.put(Long.valueOf(id), loadBug(id));
  }

  public BugStruct loadBug(long id) throws SelroriaDataAccessException, IOException {
    BufferedReader br = getBufferedReader(mPrefix + id + mExtension);
    Properties p = new Properties();
    p.load(br);
    br.close();
    BugStruct bs = BugStruct.fromProperties(mContextId, p);
    bs.mId = id;
    bs.mUniqueProjectId = Project.getUniqueProjectId(bs);
    return bs;
  }

  public synchronized void storeBug(BugStruct bs) throws IOException {
    if (bs.mId < 0) {
      long id = getGenericIdNoIncrement(COUNTFILE);
      setGenericId(COUNTFILE, id);
      bs.mId = id;
    }
    bs.mUniqueProjectId = Project.getUniqueProjectId(bs);
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    OutputStreamWriter w = new OutputStreamWriter(bos, "UTF-8");
    bs.toProperties().store(w, null);
    w.close();
    storeFile(mDir, mPrefix + bs.mId + mExtension, bos.toByteArray());
  }

  /** users are stored by the track's user helper */
  public void storeUser(UserProfile up) throws Exception {
    mBugManager.mUserStorageHelper.storeUser(up);
  }

  /** removes every item of the track */
  public void deleteBugData() throws Exception {
    deleteExtensionData();
    doReset();
  }
}
