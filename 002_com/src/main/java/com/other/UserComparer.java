/*
 * Sorts user profiles by mLastRequestDate, oldest first; setSortOrder(false) negates each result
 * so the newest come first.
 */
package com.other;

import java.util.Comparator;

/**
 * Orders user profiles by their last request time.
 */
public class UserComparer implements Comparator {
  boolean mAscending = true;

  public UserComparer() {
  }

  public void setSortOrder(boolean ascending) {
    mAscending = ascending;
  }

  public int compare(Object o1, Object o2) {
    int ret = Long.compare(((UserProfile) o1).mLastRequestDate, ((UserProfile) o2).mLastRequestDate);
    return mAscending ? ret : -ret;
  }
}
