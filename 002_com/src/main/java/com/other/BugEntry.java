package com.other;

import java.util.Date;
import java.util.Hashtable;

/**
 * One entry of an item's history: who, when, the description and the user
 * field values set by it.
 */
public class BugEntry {
  public String mWho;
  public Date mWhen;
  public String mDescription;
  public String mStatus;
  public String mAssignedTo;
  public Hashtable mUserFields = new Hashtable();

  public BugEntry(String who, String status, String assignedTo, String description, Date when) {
    mWho = who;
    mStatus = status;
    mAssignedTo = assignedTo;
    mDescription = description;
    mWhen = when;
  }

  /** the value of user field fieldId set by this entry, "" when none */
  public Object getUserField(BugStruct bs, int fieldId) {
    Object o = mUserFields.get(Integer.valueOf(fieldId));
    return (o == null) ? "" : o;
  }
}
