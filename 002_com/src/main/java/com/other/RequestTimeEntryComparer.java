package com.other;

import java.util.Comparator;

/**
 * Orders request time entries: type 0 by total seconds, 1 by number of
 * requests, 2 by average seconds (largest first), 3 by page name.
 */
public class RequestTimeEntryComparer implements Comparator {
  int mType = 0;

  public RequestTimeEntryComparer() {
  }

  public void setType(int type) {
    mType = type;
  }

  public int compare(Object o1, Object o2) {
    RequestTimeEntry a = (RequestTimeEntry) o1;
    RequestTimeEntry b = (RequestTimeEntry) o2;
    switch (mType) {
      case 1: return Integer.compare(b.mNumRequests, a.mNumRequests);
      case 2: return Double.compare(b.mTotalSeconds / b.mNumRequests, a.mTotalSeconds / a.mNumRequests);
      case 3: return a.mPage.toString().compareTo(b.mPage.toString());
      default: return Double.compare(b.mTotalSeconds, a.mTotalSeconds);
    }
  }
}
