package com.other;

/**
 * File storage of one kind of a track's data (users, items).
 */
public abstract class StorageHelper extends FileHelper {

  StorageHelper(BugManager bm, String extension, String prefix) {
    super(bm, extension, prefix);
  }

  public abstract void storeUser(UserProfile up) throws Exception;

  public abstract void deleteBugData() throws Exception;
}
