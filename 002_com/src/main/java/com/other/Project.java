package com.other;

/**
 * A project of a track: the prefix and suffix of its items' ids. The track's
 * project.cfg maps each project name to prefix|suffix.
 */
public class Project {
  public String mName;
  public String mPrefix = "";
  public String mSuffix = "";

  public Project(String name, String settings) {
    mName = name;
    if (settings != null) {
      int bar = settings.indexOf('|');
      mPrefix = (bar < 0) ? settings : settings.substring(0, bar);
      mSuffix = (bar < 0) ? "" : settings.substring(bar + 1);
    }
  }

  /** the id shown for the item: its project's prefix and suffix around its number */
  public static String getUniqueProjectId(BugStruct bs) {
    Project p = ContextManager.getBugManager(bs.mContextId).getProject(bs.mProject);
    if (p == null) return "" + bs.mId;
    return p.mPrefix + bs.mId + p.mSuffix;
  }
}
