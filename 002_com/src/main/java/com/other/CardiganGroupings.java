package com.other;

import java.util.Vector;

/**
 * Item permissions by grouping (the CardiganGroup setting): a group's
 * project list limits the items its members may see. Without the setting,
 * or for administrators, every item is allowed.
 */
public class CardiganGroupings {
  public static boolean checkCardiganPermissions(Request req, BugStruct bs) {
    if (!"1".equals(ContextManager.getGlobalProperties(0).get("CardiganGroup"))) return true;
    if (req.mLongTerm.get("ADMIN") != null) return true;
    Vector groups = ContextManager.getBugManager(bs.mContextId).getGroups((Vector) req.mLongTerm.get("group"));
    boolean limited = false;
    for (int i = 0; i < groups.size(); i++) {
      Group g = (Group) groups.elementAt(i);
      if (g.mProjectList.isEmpty()) continue;
      limited = true;
      if (g.mProjectList.get(bs.mProject) != null) return true;
    }
    return !limited;
  }
}
