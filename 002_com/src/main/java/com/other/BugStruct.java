package com.other;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * An item of a track: its built-in fields, its user fields (field id -> value)
 * and its history of entries.
 */
public class BugStruct {
  public int mContextId;
  public long mId = -1;
  public String mUniqueProjectId = "";
  public String mSubject = "";
  public String mProject = "";
  public String mArea = "";
  public String mVersion = "";
  public String mEnvironment = "";
  public String mCurrentStatus = "";
  public String mCurrentAssignedTo = "";
  public String mEnteredBy = "";
  public String mNotifyList = "";
  public int mPriority = 0;
  public long mParent = 0;
  public Date mDateEntered = null;
  public Date mDateLastModified = null;
  public Hashtable mUserFields = new Hashtable();
  public Vector mBugHistory = new Vector();

  public BugStruct(int contextId) {
    mContextId = contextId;
  }

  public Object getUserField(int fieldId) {
    return mUserFields.get(Integer.valueOf(fieldId));
  }

  public Object getUserField(Integer fieldId) {
    return mUserFields.get(fieldId);
  }

  public void setUserField(Integer fieldId, String value) {
    if (value == null) {
      mUserFields.remove(fieldId);
    } else {
      mUserFields.put(fieldId, value);
    }
  }

  public String getValueOrEmptyString(Object value) {
    return (value == null) ? "" : value.toString();
  }

  public void addBugEntry(BugEntry be) {
    mBugHistory.addElement(be);
  }

  public void clearBugEntries() {
    mBugHistory = new Vector();
  }

  java.util.Properties toProperties() {
    java.util.Properties p = new java.util.Properties();
    p.put("id", "" + mId);
    p.put("uniqueProjectId", mUniqueProjectId);
    p.put("subject", mSubject);
    p.put("project", mProject);
    p.put("area", mArea);
    p.put("version", mVersion);
    p.put("environment", mEnvironment);
    p.put("status", mCurrentStatus);
    p.put("assignedTo", mCurrentAssignedTo);
    p.put("enteredBy", mEnteredBy);
    p.put("notifyList", mNotifyList);
    p.put("priority", "" + mPriority);
    p.put("parent", "" + mParent);
    if (mDateEntered != null) p.put("dateEntered", "" + mDateEntered.getTime());
    if (mDateLastModified != null) p.put("dateLastModified", "" + mDateLastModified.getTime());
    Enumeration e = mUserFields.keys();
    while (e.hasMoreElements()) {
      Object k = e.nextElement();
      p.put("uf." + k, mUserFields.get(k).toString());
    }
    for (int i = 0; i < mBugHistory.size(); i++) {
      BugEntry be = (BugEntry) mBugHistory.elementAt(i);
      p.put("be." + i + ".who", be.mWho == null ? "" : be.mWho);
      p.put("be." + i + ".when", "" + (be.mWhen == null ? 0 : be.mWhen.getTime()));
      p.put("be." + i + ".description", be.mDescription == null ? "" : be.mDescription);
      p.put("be." + i + ".status", be.mStatus == null ? "" : be.mStatus);
      p.put("be." + i + ".assignedTo", be.mAssignedTo == null ? "" : be.mAssignedTo);
    }
    return p;
  }

  static BugStruct fromProperties(int contextId, java.util.Properties p) {
    BugStruct bs = new BugStruct(contextId);
    bs.mId = Long.parseLong(p.getProperty("id", "-1"));
    bs.mUniqueProjectId = p.getProperty("uniqueProjectId", "");
    bs.mSubject = p.getProperty("subject", "");
    bs.mProject = p.getProperty("project", "");
    bs.mArea = p.getProperty("area", "");
    bs.mVersion = p.getProperty("version", "");
    bs.mEnvironment = p.getProperty("environment", "");
    bs.mCurrentStatus = p.getProperty("status", "");
    bs.mCurrentAssignedTo = p.getProperty("assignedTo", "");
    bs.mEnteredBy = p.getProperty("enteredBy", "");
    bs.mNotifyList = p.getProperty("notifyList", "");
    bs.mPriority = Integer.parseInt(p.getProperty("priority", "0"));
    bs.mParent = Long.parseLong(p.getProperty("parent", "0"));
    if (p.getProperty("dateEntered") != null) bs.mDateEntered = new Date(Long.parseLong(p.getProperty("dateEntered")));
    if (p.getProperty("dateLastModified") != null) bs.mDateLastModified = new Date(Long.parseLong(p.getProperty("dateLastModified")));
    Enumeration e = p.keys();
    while (e.hasMoreElements()) {
      String k = (String) e.nextElement();
      if (k.startsWith("uf.")) {
        bs.mUserFields.put(Integer.valueOf(k.substring(3)), p.getProperty(k));
      }
    }
    for (int i = 0; p.getProperty("be." + i + ".who") != null; i++) {
      bs.addBugEntry(new BugEntry(p.getProperty("be." + i + ".who"), p.getProperty("be." + i + ".status", ""),
        p.getProperty("be." + i + ".assignedTo", ""), p.getProperty("be." + i + ".description"),
        new Date(Long.parseLong(p.getProperty("be." + i + ".when", "0")))));
    }
    return bs;
  }
}
