package com.other;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Colours of items by priority: the track's priority.cfg maps a priority
 * number to a colour; the session gets the style classes priorityN.
 */
public class AdminColorCode {
  public static void setupColorCodesByPriority(Request req) {
    Hashtable priorities = ContextManager.getConfigInfo(req).getHashtable(ConfigInfo.PRIORITY);
    StringBuffer sb = new StringBuffer();
    Enumeration e = new SortedEnumeration(priorities.keys());
    while (e.hasMoreElements()) {
      String key = (String) e.nextElement();
      sb.append(".priority").append(Util.onlyLettersAndDigits(key)).append(" { background-color: ")
        .append(priorities.get(key)).append("; }\n");
    }
    req.mLongTerm.put("COLORCODES", sb.toString());
  }
}
