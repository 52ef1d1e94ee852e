/*
 * Drains an enumeration into a vector, sorts it once, and then hands the elements out in that
 * order. Later changes to the source are not seen.
 */
package com.other;

import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * Walks the elements of an enumeration in sorted order.
 */
public class SortedEnumeration implements Enumeration {
  private Vector mElements = new Vector();
  private int mIndex = 0;

  /** natural order (Strings, numbers) */
  public SortedEnumeration(Enumeration e) {
    this(e, false);
  }

  /** natural order; Strings compared ignoring case when ignoreCase is set */
  public SortedEnumeration(Enumeration e, final boolean ignoreCase) {
    // Strings are compared first, then Comparables of the same class; anything else falls back to
    // string forms, e.g. Integer 10 against String "9" compares "10" with "9", so 10 comes first.
    this(e, new Comparator() {
      public int compare(Object a, Object b) {
        if (a instanceof String && b instanceof String) {
          return ignoreCase ? ((String) a).compareToIgnoreCase((String) b) : ((String) a).compareTo((String) b);
        }
        if (a instanceof Comparable && a.getClass().equals(b.getClass())) {
          return ((Comparable) a).compareTo(b);
        }
        return String.valueOf(a).compareTo(String.valueOf(b));
      }
    });
  }

  public SortedEnumeration(Enumeration e, Comparator c) {
    while (e.hasMoreElements()) {
      mElements.addElement(e.nextElement());
    }
    Collections.sort(mElements, c);
  }

  public boolean hasMoreElements() {
    return mIndex < mElements.size();
  }

  public Object nextElement() {
    // Past the end it throws rather than returning null, as the Enumeration contract requires.
    if (mIndex >= mElements.size()) throw new NoSuchElementException();
    return mElements.elementAt(mIndex++);
  }
}
