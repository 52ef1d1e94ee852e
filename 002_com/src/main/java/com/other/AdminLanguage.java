package com.other;

import java.util.Hashtable;

/**
 * The language strings of a track.
 */
public class AdminLanguage {
  /** the strings of the language: those shipped, overridden by the track's strings.cfg entries language.key */
  public static Hashtable getLanguage(ConfigInfo ci, String language) {
    String lang = (language == null || language.length() == 0) ? "lang" : language;
    Hashtable h = new Hashtable(ConfigInfo.getLanguageTable(lang));
    Hashtable own = ci.getHashtable(ConfigInfo.STRINGS);
    java.util.Enumeration e = own.keys();
    while (e.hasMoreElements()) {
      String k = (String) e.nextElement();
      if (k.startsWith(lang + ".")) h.put(k.substring(lang.length() + 1), own.get(k));
    }
    return h;
  }
}
