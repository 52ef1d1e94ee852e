package com.other;

/**
 * The items with their whole history.
 */
public class ViewAllBugs {

  /**
   * The value of user field fieldId in force at history entry index: the
   * value set by the latest entry before it that set the field; null when
   * none did.
   */
  public static Object getFieldValueAfterIndex(BugStruct bs, Object unused, int index, int fieldId) {
    Integer key = Integer.valueOf(fieldId);
    for (int i = Math.min(index, bs.mBugHistory.size()) - 1; i >= 0; i--) {
      BugEntry be = (BugEntry) bs.mBugHistory.elementAt(i);
      Object val = be.mUserFields.get(key);
      if (val != null) return val;
    }
    return null;
  }
}
