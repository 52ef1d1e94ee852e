package com.other;

import java.text.SimpleDateFormat;
import java.util.Vector;

/**
 * The item page's "Email item": mails the comment (forwardComment) with the
 * item's details and its history entries (those numbered, from 0, in
 * checkedHistoryCheckboxes; none: all) to the notify list of the form
 * (mNotifyList_FW), notes it in the item's history unless the user is read
 * only, and shows the item again.
 */
public class EmailPage implements Action {

  public void process(Request req) {
    BugStruct bs = ModifyBug.getBug(req, false);
    if (bs == null) return;
    String comment = ModifyBug.fixDescription(req.getAttribute("forwardComment"));
    StringBuffer text = new StringBuffer(comment).append("\n\n");
    String[] labels = { "sColumnBugId", "sColumnSubject", "sColumnStatus", "sColumnAssignedTo", "sColumnEnteredBy" };
    String[] values = { bs.mUniqueProjectId, bs.mSubject, bs.mCurrentStatus, bs.mCurrentAssignedTo, bs.mEnteredBy };
    for (int i = 0; i < labels.length; i++) {
      text.append(HttpHandler.subst("<SUB " + labels[i] + ">", req, null)).append(": ").append(values[i]).append("\n");
    }
    Vector chosen = Util.string2Vector(req.getAttribute("checkedHistoryCheckboxes"), " ,");
    SimpleDateFormat sdf = ModifyBug.getShortDateTimeFormat((UserProfile) req.mLongTerm.get("userProfile"));
    for (int h = 0; h < bs.mBugHistory.size(); h++) {
      if (!chosen.isEmpty() && !chosen.contains("" + h)) continue;
      BugEntry be = (BugEntry) bs.mBugHistory.elementAt(h);
      text.append("\n").append(MainMenu.getDescSep(sdf, be, "\n")).append(bs.getValueOrEmptyString(be.mDescription)).append("\n");
    }
    EmailResponse.send(req, bs, req.getAttribute("mNotifyList_FW"), req.getAttribute("forwardSubject"), text.toString(),
      MainMenu.isReadOnly(req) ? null : HttpHandler.subst("<SUB sOptionEmailIssue>", req, null) + "\n" + comment);
  }
}
