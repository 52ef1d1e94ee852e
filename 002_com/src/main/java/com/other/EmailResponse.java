package com.other;

import java.util.Date;
import java.util.Vector;

/**
 * The item page's e-mail response: mails the response (responseSubject,
 * responseComment and responseSignature) to the notify list of the form
 * (mNotifyList_RS), adds the comment to the item's history unless
 * doNotAddToHistory, keeps the signature with saveSignature, and shows the
 * item again.
 */
public class EmailResponse implements Action {

  public void process(Request req) {
    BugStruct bs = ModifyBug.getBug(req, true);
    if (bs == null) return;
    String comment = ModifyBug.fixDescription(req.getAttribute("responseComment"));
    String signature = req.getAttribute("responseSignature");
    if (req.mCurrent.get("saveSignature") != null) {
      UserProfile up = (UserProfile) req.mLongTerm.get("userProfile");
      up.mSignature = signature;
      try {
        ContextManager.getBugManager(req).storeUser(up);
      } catch (Exception ex) {
        ExceptionHandler.handleException(ex);
      }
    }
    send(req, bs, req.getAttribute("mNotifyList_RS"), req.getAttribute("responseSubject"), comment + "\n\n" + signature,
      req.mCurrent.get("doNotAddToHistory") == null ? comment : null);
  }

  /**
   * Mails text to the addresses of the notify list (logins, user tags or
   * addresses); adds entry, when not null, to the item's history with the
   * addresses it went to; then shows the item.
   */
  static void send(Request req, BugStruct bs, String notifyList, String subject, String text, String entry) {
    Vector to = SystemMessage.getRecipientList(req, BugStruct.extractNotifyElements(req, bs.mContextId, notifyList, null));
    if (to.isEmpty()) {
      req.mCurrent.put("errorMessage", "<SUB sEmailNoRecipients>");
    } else {
      MailMessage mm = new MailMessage(bs.mContextId);
      mm.mBugId = (int) bs.mId;
      mm.mTo = Util.vector2String(to, ",");
      mm.mSubject = (subject.trim().length() > 0) ? subject : bs.mSubject;
      mm.mMessageText = text;
      MailManager.sendMail(mm);
      if (entry != null) {
        BugEntry be = new BugEntry(req.getAttribute("login"), bs.mCurrentStatus, bs.mCurrentAssignedTo, "[" + mm.mTo + "]\n" + entry, new Date());
        bs.addBugEntry(be);
        bs.mDateLastModified = be.mWhen;
        bs.mLastModifiedBy = be.mWho;
        try {
          ContextManager.getBugManager(req).storeBug(bs);
        } catch (java.io.IOException ex) {
          ExceptionHandler.handleException(ex);
          req.mCurrent.put("errorMessage", ContextManager.getBugManager(req).getDataAccessError());
        }
      }
    }
    req.mCurrent.put("page", "com.other.ViewBug");
    new ViewBug().process(req);
  }
}
