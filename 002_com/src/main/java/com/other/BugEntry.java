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

  public Object getUserField(BugStruct bs, Integer fieldId) {
    return getUserField(bs, fieldId.intValue());
  }

  /** the entry sets user field fieldId to value (a null value clears it) */
  public void setUserField(Integer fieldId, Object value, int contextId) {
    if (value == null) {
      mUserFields.remove(fieldId);
    } else {
      mUserFields.put(fieldId, (value instanceof java.util.Vector) ? Util.vector2String((java.util.Vector) value, ",") : value.toString());
    }
  }

  public void setUserField(UserField uf, Object value) {
    setUserField(Integer.valueOf(uf.mId), value, uf.mContextId);
  }

  /** notes in the entry the change of a built-in field (by its id) to value */
  public void setTraceField(int contextId, Integer field, String value) {
    if (value == null) {
      mUserFields.remove("trace" + field);
    } else {
      mUserFields.put("trace" + field, value);
    }
  }
}
