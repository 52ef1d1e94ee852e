package com.other;

import java.util.Date;
import java.util.Enumeration;

/**
 * Stores an item: with mId, updates that item, else creates one. Request
 * values fieldN set user field N; mSubject, mCurrentStatus, mCurrentAssignedTo,
 * mProject, mArea, mVersion, mEnvironment, mNotifyList, mPriority, mParent and
 * mDescription set those fields. Each save adds a history entry holding the
 * description and the user fields it changed; then the item is shown.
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
    BugEntry be = new BugEntry(req.getAttribute("login"), "", "", ModifyBug.fixDescription(req.getAttribute("mDescription")), new Date());
    Enumeration e = req.mCurrent.keys();
    while (e.hasMoreElements()) {
      Object key = e.nextElement();
      if (!(key instanceof String) || !((String) key).startsWith("field")) continue;
      try {
        Integer field = Integer.valueOf(((String) key).substring(5));
        String value = req.getAttribute((String) key);
        if (!value.equals(bs.getValueOrEmptyString(bs.getUserField(field)))) {
          be.setUserField(field, value, bm.mContextId);
        }
        bs.setUserField(field, value);
      } catch (NumberFormatException nfe) { }
    }
    if (req.mCurrent.get("mSubject") != null) bs.mSubject = req.getAttribute("mSubject");
    if (req.mCurrent.get("mCurrentStatus") != null) bs.mCurrentStatus = req.getAttribute("mCurrentStatus");
    if (req.mCurrent.get("mCurrentAssignedTo") != null) bs.mCurrentAssignedTo = req.getAttribute("mCurrentAssignedTo");
    if (req.mCurrent.get("mProject") != null) bs.mProject = req.getAttribute("mProject");
    if (req.mCurrent.get("mArea") != null) bs.mArea = req.getAttribute("mArea");
    if (req.mCurrent.get("mVersion") != null) bs.mVersion = req.getAttribute("mVersion");
    if (req.mCurrent.get("mEnvironment") != null) bs.mEnvironment = req.getAttribute("mEnvironment");
    if (req.mCurrent.get("mNotifyList") != null) bs.mNotifyList = BugStruct.validateNotifyList(bm.mContextId, req.getAttribute("mNotifyList"));
    try {
      if (req.getAttribute("mPriority").length() > 0) bs.mPriority = Integer.parseInt(req.getAttribute("mPriority").trim());
      if (req.getAttribute("mParent").length() > 0) bs.mParent = Long.parseLong(req.getAttribute("mParent").trim());
    } catch (NumberFormatException nfe) {
      Util.addErrorMessage(req, "<SUB sInvalidNumber>");
    }
    bs.mDateLastModified = be.mWhen;
    bs.mLastModifiedBy = req.getAttribute("login");
    be.mStatus = bs.mCurrentStatus;
    be.mAssignedTo = bs.mCurrentAssignedTo;
    bs.addBugEntry(be);
    try {
      bm.storeBug(bs);
      req.mCurrent.put("bugId", "" + bs.mId);
      req.mCurrent.put("mId", "" + bs.mId);
      req.mCurrent.put("page", "com.other.ViewBug");
      new ViewBug().process(req);
    } catch (Exception ex) {
      ExceptionHandler.handleException(ex);
      req.mCurrent.put("page", "com.other.error");
      req.mCurrent.put("errorMessage", bm.getDataAccessError());
    }
  }
}
