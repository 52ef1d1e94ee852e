package com.other;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Changing a language string: an administrator stores the value val of
 * languageString in the track's strings.cfg (every track's with allTracks).
 */
public class AdminLanguageChangeString implements Action {
  @Override
  public void process(Request req) {
    if (req.mLongTerm.get("ADMIN") == null) {
      req.mCurrent.put("page", "com.other.error");
      req.mCurrent.put("errorMessage", "<SUB sErrorNoPermission>");
      return;
    }
    String language = req.getAttribute("language");
    String key = ((language.length() == 0 || language.equals("lang")) ? "" : language + ".") + req.getAttribute("languageString");
    Enumeration e = ContextManager.getContextList();
    while (e.hasMoreElements()) {
      int id = ((Integer) e.nextElement()).intValue();
      if (id != ContextManager.getContextId(req) && req.mCurrent.get("allTracks") == null) continue;
      ConfigInfo ci = ContextManager.getConfigInfo(id);
      Hashtable h = ci.getHashtable(ConfigInfo.STRINGS);
      h.put(key, Util.replaceString(req.getAttribute("val"), "\r\n", "\n"));
      ci.updateHashtable(ConfigInfo.STRINGS, h);
    }
    req.mCurrent.put("page", "com.other.AdminLanguageEditString");
    new AdminLanguageEditString().process(req);
  }

  /** text kept as a setting: line ends made \n, &lt;SUB markers broken so that the text is not substituted */
  public static Object safeVal(String in) {
    if (in == null) return "";
    String s = Util.replaceString(in, "\r\n", "\n");
    return Util.replaceString(s, "<SUB", "&lt;SUB");
  }
}
