package com.other;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A workflow of a track: for the items of a project, the statuses each
 * status may go to. The track's workflow.cfg maps a project name (or * for
 * every project) to status&gt;next1,next2;status&gt;... entries.
 */
public class WorkflowStruct {
  public static String WORKFLOWS = "workflow.cfg";

  public String mName;
  /** status -> comma separated next statuses */
  public Hashtable mFlow = new Hashtable();

  public WorkflowStruct(String name, String settings) {
    mName = name;
    Vector v = Util.string2Vector(settings, ";");
    for (int i = 0; i < v.size(); i++) {
      String s = (String) v.elementAt(i);
      int gt = s.indexOf('>');
      if (gt > 0) mFlow.put(s.substring(0, gt).trim(), s.substring(gt + 1).trim());
    }
  }

  /** the workflow of the item's project, else the * workflow, else null */
  public static WorkflowStruct matchWf(Request req, BugStruct bs, Object unused) {
    if (bs == null) return null;
    Hashtable h = ContextManager.getConfigInfo(bs.mContextId).getHashtable(WORKFLOWS);
    Object s = h.get(bs.mProject);
    String name = bs.mProject;
    if (s == null) {
      s = h.get("*");
      name = "*";
    }
    return (s == null) ? null : new WorkflowStruct(name, s.toString());
  }

  /** the workflow a new history entry of the item follows */
  public static WorkflowStruct matchNewEntryWf(Request req, BugStruct bs, Object unused, boolean newBug) {
    return matchWf(req, bs, unused);
  }
}
