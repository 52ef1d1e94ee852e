package com.other;

import java.util.Date;
import java.util.Enumeration;

/**
 * Stores an item: with mId, updates that item, else creates one. Request
 * values fieldN set user field N; mSubject, mCurrentStatus, mCurrentAssignedTo
 * and mDescription set those fields. Each save adds a history entry.
 */
public class SubmitBug implements Action {

  public SubmitBug() {
  }

  public void process(Request req) {
    BugManager bm = ContextManager.getBugManager(req);
    BugStruct bs;
    String id = req.getAttribute("mId");
    try {
      if (id.length() > 0) {
        bs = bm.getFullBug(Long.parseLong(id.trim()));
      } else {
        bs = new BugStruct(bm.mContextId);
        bs.mDateEntered = new Date();
        bs.mEnteredBy = req.getAttribute("login");
      }
    } catch (Exception ex) {
      ExceptionHandler.handleException(ex);
      req.mCurrent.put("page", "com.other.error");
      req.mCurrent.put("errorMessage", "<SUB sItemNotFound>");
      return;
    }
    Enumeration e = req.mCurrent.keys();
    while (e.hasMoreElements()) {
      Object key = e.nextElement();
      if (!(key instanceof String) || !((String) key).startsWith("field")) continue;
      try {
        Integer field = Integer.valueOf(((String) key).substring(5));
        bs.setUserField(field, req.getAttribute((String) key));
      } catch (NumberFormatException nfe) { }
    }
    if (req.mCurrent.get("mSubject") != null) bs.mSubject = req.getAttribute("mSubject");
    if (req.mCurrent.get("mCurrentStatus") != null) bs.mCurrentStatus = req.getAttribute("mCurrentStatus");
    if (req.mCurrent.get("mCurrentAssignedTo") != null) bs.mCurrentAssignedTo = req.getAttribute("mCurrentAssignedTo");
    bs.mDateLastModified = new Date();
    bs.addBugEntry(new BugEntry(req.getAttribute("login"), bs.mCurrentStatus, bs.mCurrentAssignedTo,
      ModifyBug.fixDescription(req.getAttribute("mDescription")), bs.mDateLastModified));
    try {
      bm.storeBug(bs);
      req.mCurrent.put("bugId", "" + bs.mId);
    } catch (Exception ex) {
      ExceptionHandler.handleException(ex);
      req.mCurrent.put("page", "com.other.error");
      req.mCurrent.put("errorMessage", bm.getDataAccessError());
    }
  }
}
