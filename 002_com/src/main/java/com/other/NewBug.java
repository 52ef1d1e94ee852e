package com.other;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Creating items.
 */
public class NewBug {
  /**
   * The field control of a field for the user's groups: fieldcontrol.cfg maps
   * "field.group" to a control (such as hidden); the control of the first group
   * that has one, else that of "field", else null.
   */
  public static String controlVal(Request req, int field, Vector groups, Hashtable fieldControl, WorkflowStruct wf, boolean newBug) {
    if (groups != null) {
      Enumeration e = groups.elements();
      while (e.hasMoreElements()) {
        Group g = (Group) e.nextElement();
        Object val = fieldControl.get(field + "." + g.mGroupName);
        if (val != null) return val.toString();
      }
    }
    Object val = fieldControl.get("" + field);
    return (val == null) ? null : val.toString();
  }
}
