/*
 * Compares two items for sorting: a field above 100 compares user field field minus 100, as
 * numbers when both values parse, otherwise as text ignoring case; any other field compares item
 * ids.
 */
package com.other;

import java.util.Comparator;

/**
 * Orders items by a field: 0 by id, 100+n by user field n (as numbers when
 * both are numbers).
 */
public class BugComparer implements Comparator {
  int mContextId;
  int mField;
  boolean mAscending = true;

  public BugComparer(int contextId) {
    this(contextId, 0);
  }

  public BugComparer(int contextId, int field) {
    mContextId = contextId;
    mField = field;
  }

  public void setSortOrder(boolean ascending) {
    mAscending = ascending;
  }

  public int compare(Object o1, Object o2) {
    BugStruct a = (BugStruct) o1;
    BugStruct b = (BugStruct) o2;
    int ret;
    if (mField > 100) {
      String va = a.getValueOrEmptyString(a.getUserField(mField - 100));
      String vb = b.getValueOrEmptyString(b.getUserField(mField - 100));
      try {
        // Values 9 and 10 compare as 9 before 10 here, while text order would put 10 first.
        ret = Double.compare(Double.parseDouble(va), Double.parseDouble(vb));
      } catch (NumberFormatException nfe) {
        // Used when either value fails to parse.
        ret = va.compareToIgnoreCase(vb);
      }
    } else {
      ret = Long.compare(a.mId, b.mId);
    }
    // Negating gives descending order.
    return mAscending ? ret : -ret;
  }
}
