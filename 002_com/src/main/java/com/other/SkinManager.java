package com.other;

import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * Menus of the skins: a track property hideMenus.GROUP lists the menu keys
 * hidden from that group; disableCreate stops item creation in a track.
 */
public class SkinManager {
  static SkinManager mInstance = new SkinManager();

  public static SkinManager getInstance() {
    return mInstance;
  }

  public boolean canCreate(Vector groupNames, int contextId) {
    return ContextManager.getGlobalProperties(contextId).get("disableCreate") == null;
  }

  public boolean canCreate(Vector groupNames, Integer contextId) {
    return canCreate(groupNames, contextId.intValue());
  }

  public void customizeMenu(Request req, Vector groupNames) {
    if (groupNames == null) return;
    Properties props = ContextManager.getGlobalProperties(req);
    Enumeration e = groupNames.elements();
    while (e.hasMoreElements()) {
      String hidden = props.getProperty("hideMenus." + e.nextElement());
      if (hidden == null) continue;
      String[] keys = Util.string2Array(hidden, " ,");
      for (int i = 0; i < keys.length; i++) {
        req.mLongTerm.put(keys[i], " ");
      }
    }
  }
}
