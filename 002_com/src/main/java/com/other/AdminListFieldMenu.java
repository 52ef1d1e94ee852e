package com.other;

import java.util.Vector;

/**
 * Admin permissions given to groups.
 */
public class AdminListFieldMenu {
  /**
   * The session's groups that hold the special admin permission: the
   * track's setting named permission lists the groups (comma separated).
   */
  public static Vector checkSpecialAdminPermission(Request req, String permission) {
    Vector ret = new Vector();
    String groups = ContextManager.getGlobalProperties(req).getProperty(permission);
    Vector mine = (Vector) req.mLongTerm.get("group");
    if (groups == null || mine == null) return ret;
    Vector allowed = Util.string2Vector(groups, ",");
    for (int i = 0; i < mine.size(); i++) {
      if (allowed.contains(mine.elementAt(i))) ret.addElement(mine.elementAt(i));
    }
    return ret;
  }
}
