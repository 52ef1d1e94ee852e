package com.other;

import java.util.Hashtable;

/**
 * The language strings of a track.
 */
public class AdminLanguage {
  /** the strings of the language: those shipped, overridden by the track's strings.cfg entries language.key (key for the default language) */
  public static Hashtable getLanguage(ConfigInfo ci, String language) {
    String lang = (language == null || language.length() == 0) ? "lang" : language;
    Hashtable h = new Hashtable(ConfigInfo.getLanguageTable(lang));
    Hashtable own = ci.getHashtable(ConfigInfo.STRINGS);
    String prefix = "lang".equals(lang) ? "" : lang + ".";   // the default language's entries are the plain keys
    java.util.Enumeration e = own.keys();
    while (e.hasMoreElements()) {
      String k = (String) e.nextElement();
      if (k.startsWith(prefix)) h.put(k.substring(prefix.length()), own.get(k));
    }
    return h;
  }
}
