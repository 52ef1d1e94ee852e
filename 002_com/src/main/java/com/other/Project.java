package com.other;

import java.util.Hashtable;

/**
 * A project of a track: the prefix and suffix of its items' ids. The track's
 * project.cfg maps each project name to prefix|suffix, or to
 * prefix|suffix|number|U|count for a project that numbers its items itself:
 * its items' ids are number * UNIQUE_ID_MODULUS + their number in the
 * project, and count is the next number.
 */
public class Project {
  /** the ids of a project that numbers its items start at its number times this */
  public static long UNIQUE_ID_MODULUS = 1000000L;

  public String mName;
  public String mPrefix = "";
  public String mSuffix = "";
  /** the project's number */
  public int mId = 0;
  /** the project numbers its items itself */
  public boolean mUniqueId = false;
  /** the next number of an item in the project */
  public int mCount = 1;
  int mContextId = 0;

  public Project(String name, String settings) {
    mName = name;
    if (settings != null) {
      String[] p = settings.split("\\|", -1);
      mPrefix = p[0];
      mSuffix = (p.length > 1) ? p[1] : "";
      try {
        if (p.length > 2 && p[2].trim().length() > 0) mId = Integer.parseInt(p[2].trim());
        mUniqueId = (p.length > 3) && "U".equals(p[3].trim());
        if (p.length > 4 && p[4].trim().length() > 0) mCount = Integer.parseInt(p[4].trim());
      } catch (NumberFormatException nfe) {
        ExceptionHandler.addMessage("Project " + name + ": bad settings " + settings);
      }
    }
  }

  Project(int contextId, String name, String settings) {
    this(name, settings);
    mContextId = contextId;
  }

  /** the id the project's next item gets */
  public long getNextIdNoIncrement() {
    return mId * UNIQUE_ID_MODULUS + mCount;
  }

  /** writes the project's settings back to the track's project.cfg */
  public void storeProject() {
    ConfigInfo ci = ContextManager.getConfigInfo(mContextId);
    Hashtable h = ci.getHashtable(ConfigInfo.PROJECT);
    String settings = mPrefix + "|" + mSuffix;
    if (mId != 0 || mUniqueId) {
      settings += "|" + mId + "|" + (mUniqueId ? "U" : "") + "|" + mCount;
    }
    h.put(mName, settings);
    ci.updateHashtable(ConfigInfo.PROJECT, h);
  }

  /** the id shown for the item: its project's prefix and suffix around its number (in the project) */
  public static String getUniqueProjectId(BugStruct bs) {
    Project p = ContextManager.getBugManager(bs.mContextId).getProject(bs.mProject);
    if (p == null) return "" + bs.mId;
    long num = (p.mUniqueId && bs.mId > UNIQUE_ID_MODULUS) ? bs.mId % UNIQUE_ID_MODULUS : bs.mId;
    return p.mPrefix + num + p.mSuffix;
  }
}
