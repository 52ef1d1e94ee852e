package com.other;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A table of a track's configuration (users, groups, languages...), kept in
 * the track's configuration file. Its list is walked in key order (KEY) or in
 * the order the entries were put (LOAD). A field order table also holds
 * sections: section.NAME -&gt; the ids placed in it, comma separated.
 */
public class DropdownHashtable extends Hashtable {
  public static Object KEY = "KEY";
  public static Object LOAD = "LOAD";
  public static String SECTION_PREFIX = "section.";

  Object mSortOrder = KEY;
  Vector mLoadOrder = new Vector();

  public DropdownHashtable() {
    super();
  }

  public synchronized Object put(Object key, Object value) {
    if (!containsKey(key)) mLoadOrder.addElement(key);
    return super.put(key, value);
  }

  public synchronized Object remove(Object key) {
    mLoadOrder.removeElement(key);
    return super.remove(key);
  }

  public void setSortOrder(Object order) {
    mSortOrder = order;
  }

  /** the keys in the table's order */
  public Enumeration getList(Object unused) {
    if (mSortOrder == LOAD && mLoadOrder.size() == size()) {
      return ((Vector) mLoadOrder.clone()).elements();
    }
    return new SortedEnumeration(keys());
  }

  /** the position of the section among the sections, -1 when there is none */
  public int getSectionPosition(String section) {
    int pos = 0;
    Enumeration e = getList(null);
    while (e.hasMoreElements()) {
      String k = e.nextElement().toString();
      if (!k.startsWith(SECTION_PREFIX)) continue;
      if (k.equals(SECTION_PREFIX + section)) return pos;
      pos++;
    }
    return -1;
  }

  /** places the id in the section (and in no other) */
  public void moveToSection(String section, String id) {
    Enumeration e = new Vector(keySet()).elements();
    while (e.hasMoreElements()) {
      String k = e.nextElement().toString();
      if (!k.startsWith(SECTION_PREFIX)) continue;
      Vector ids = Util.string2Vector(get(k).toString(), ",");
      if (ids.removeElement(id)) put(k, Util.vector2String(ids, ","));
    }
    if (section == null || section.length() == 0) return;
    Object cur = get(SECTION_PREFIX + section);
    Vector ids = Util.string2Vector(cur == null ? "" : cur.toString(), ",");
    ids.addElement(id);
    put(SECTION_PREFIX + section, Util.vector2String(ids, ","));
  }
}
