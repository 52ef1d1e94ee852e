package com.other;

import java.util.Vector;

/**
 * Messages from the system to users.
 */
public class SystemMessage {

  /** the e-mail addresses of a list separated by commas, semicolons or spaces; logins are taken as their profile's address */
  public static Vector getRecipientList(Request req, String list) {
    Vector v = new Vector();
    if (list == null) return v;
    Vector names = Util.string2Vector(list, ",; \t\r\n");
    BugManager bm = ContextManager.getBugManager(req);
    for (int i = 0; i < names.size(); i++) {
      String name = (String) names.elementAt(i);
      if (name.indexOf('@') < 0) {
        UserProfile up = bm.getUserProfile(name);
        name = (up == null) ? null : up.es1.recipient;
      }
      if (name != null && name.indexOf('@') > 0 && !v.contains(name)) {
        v.addElement(name);
      }
    }
    return v;
  }
}
