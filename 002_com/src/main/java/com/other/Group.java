package com.other;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A group of users in a track. The track's groups.cfg maps each group name to
 * its settings, a comma separated list of: readonly, cannotCreateNew,
 * noDashboard, normalBulkUpdate, canSeeInternal.
 */
public class Group {
  public int mContextId;
  public Object mGroupId;
  public String mGroupName;
  public Vector mGroupList = new Vector();
  public boolean mReadonly = false;
  public boolean mCannotCreateNew = false;
  public boolean mNoDashboard = false;
  public boolean mNormalBulkUpdate = false;
  public boolean mCanSeeInternal = false;
  public FilterStruct mFilter = null;
  public boolean mSecurityBypassAssignedTo = false;
  public boolean mSecurityBypassAssignedToGroup = false;
  public boolean mSecurityBypassEnteredBy = false;
  public boolean mSecurityBypassEnteredByGroup = false;
  public boolean mSecurityBypassNotifyList = false;
  public boolean mShowGroupInNotifyList = false;
  /** the projects the group is limited to (project:Name settings), name -> name */
  public Hashtable mProjectList = new Hashtable();

  public Group(int contextId, String name, String settings) {
    mContextId = contextId;
    mGroupName = name;
    mGroupId = name;
    Vector v = Util.string2Vector(settings == null ? "" : settings, ", ");
    mReadonly = v.contains("readonly");
    mCannotCreateNew = v.contains("cannotCreateNew");
    mNoDashboard = v.contains("noDashboard");
    mNormalBulkUpdate = v.contains("normalBulkUpdate");
    mCanSeeInternal = v.contains("canSeeInternal");
    mSecurityBypassAssignedTo = v.contains("securityBypassAssignedTo");
    mSecurityBypassAssignedToGroup = v.contains("securityBypassAssignedToGroup");
    mSecurityBypassEnteredBy = v.contains("securityBypassEnteredBy");
    mSecurityBypassEnteredByGroup = v.contains("securityBypassEnteredByGroup");
    mSecurityBypassNotifyList = v.contains("securityBypassNotifyList");
    mShowGroupInNotifyList = v.contains("showGroupInNotifyList");
    for (int i = 0; i < v.size(); i++) {
      String s = (String) v.elementAt(i);
      if (s.startsWith("project:")) mProjectList.put(s.substring(8), s.substring(8));
    }
  }

  /** the security filter of the group; null when it sees every item */
  public FilterStruct getFilter() {
    return mFilter;
  }

  public static Vector getGroupsFromGroupNames(Request req, Vector groupNames) {
    return ContextManager.getBugManager(req).getGroups(groupNames);
  }

  /** users without groups may create items; otherwise one group must allow it */
  public static boolean groupsCanCreateNewIssues(Request req, Vector groupNames) {
    Vector groups = getGroupsFromGroupNames(req, groupNames);
    if (groups.isEmpty()) return true;
    Enumeration e = groups.elements();
    while (e.hasMoreElements()) {
      Group g = (Group) e.nextElement();
      if (!g.mCannotCreateNew && !g.mReadonly) return true;
    }
    return false;
  }

  /** users without groups see the dashboard; otherwise one group must allow it */
  public static boolean groupsCanSeeDashboard(Request req, Vector groupNames) {
    Vector groups = getGroupsFromGroupNames(req, groupNames);
    if (groups.isEmpty()) return true;
    Enumeration e = groups.elements();
    while (e.hasMoreElements()) {
      if (!((Group) e.nextElement()).mNoDashboard) return true;
    }
    return false;
  }

  public static boolean groupsNormalBulkUpdate(Request req, Vector groupNames) {
    Enumeration e = getGroupsFromGroupNames(req, groupNames).elements();
    while (e.hasMoreElements()) {
      if (((Group) e.nextElement()).mNormalBulkUpdate) return true;
    }
    return false;
  }

  /** one of the groups is read only */
  public static boolean memberOfReadonlyGroup(Vector groups) {
    if (groups == null) return false;
    for (int i = 0; i < groups.size(); i++) {
      if (((Group) groups.elementAt(i)).mReadonly) return true;
    }
    return false;
  }

  /** the set was made for a user in a read-only group */
  public static boolean memberOfReadonlyGroup(SetDefinition sd) {
    return sd != null && sd.mReadonlyGroup;
  }
}
