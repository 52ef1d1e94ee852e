package com.other;

/**
 * Quick search over the items of a track.
 */
public class QuickSearch {
  /** the item with its whole history, read from its file when the one in the list holds less */
  public static BugStruct getFullBugStruct(BugStruct bs) throws SelroriaDataAccessException {
    BugManager bm = ContextManager.getBugManager(bs.mContextId);
    if (bs.mBugHistory != null && bs.mBugHistory.size() > 0) return bs;
    return bm.getFullBug(bs.mId, false);
  }
}
