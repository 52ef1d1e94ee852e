package com.other;

import java.util.Hashtable;

/**
 * The dashboard's look per track.
 */
public class Dashboard {

  /** track id (as text) -> the background colour of its skin: the track's skinBackground property, white when unset */
  public static Hashtable mSkinColors = new Hashtable() {
    public synchronized Object get(Object key) {
      Object o = super.get(key);
      if (o != null) return o;
      try {
        return ContextManager.getGlobalProperties(Integer.parseInt(key.toString().trim())).getProperty("skinBackground", "#FFFFFF");
      } catch (RuntimeException ex) {
        return "#FFFFFF";
      }
    }
  };
}
