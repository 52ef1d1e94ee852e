package com.other;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A filter on items: each entry of mUserFields (user field id -> value, or a
 * Vector of allowed values) must match the item.
 */
public class FilterStruct {
  public int mContextId;
  public String mFilterName = "";
  public boolean mHideClosed = true;
  public boolean mUseSorting = false;
  public Hashtable mUserFields = new Hashtable();
  public int mSortField = 0;

  public FilterStruct(int contextId) {
    mContextId = contextId;
  }

  public boolean bugPass(BugStruct bs, Request req) {
    if (mUserFields == null) return true;
    Enumeration e = mUserFields.keys();
    while (e.hasMoreElements()) {
      Object key = e.nextElement();
      Object want = mUserFields.get(key);
      Object have;
      try {
        have = bs.getUserField(Integer.parseInt(key.toString()));
      } catch (NumberFormatException nfe) {
        continue;
      }
      String val = (have == null) ? "" : have.toString();
      if (want instanceof Vector) {
        if (!((Vector) want).contains(val)) return false;
      } else if (!val.equals(String.valueOf(want))) {
        return false;
      }
    }
    return true;
  }

  public BugComparer getBugComparer() {
    return new BugComparer(mContextId, mSortField);
  }
}
