package com.other;

/**
 * The download of an attachment (attachmentId) of an item the user may see,
 * as the links of ModifyBug.getAttachText ask for it: the stored content with
 * its content type and file name.
 */
public class GetAttachment implements Action {

  public void process(Request req) {
    SwitchContext.switchContext(req);
    BugManager bm = ContextManager.getBugManager(ContextManager.getContextId(req));
    AttachmentDescriptor ad;
    BugStruct bs;
    try {
      ad = bm.getAttachmentById(Integer.parseInt(req.getAttribute("attachmentId").trim()));
      bs = bm.getFullBug(ad.mBugId);
    } catch (Exception ex) {
      req.mCurrent.put("page", "com.other.error");
      req.mCurrent.put("errorMessage", "<SUB sErrorCannotFindBug>: " + ModifyBug.escapeHTML(req.getAttribute("attachmentId"), req, false));
      return;
    }
    // the checks of ViewBug: the security filters and the grouping's projects
    if (!ModifyBug.canView(req, bs)) {
      req.mCurrent.put("page", "com.other.error");
      req.mCurrent.put("errorMessage", "<SUB sErrorNoPermission>");
      return;
    }
    try {
      byte[] bytes = java.nio.file.Files.readAllBytes(bm.getAttachmentFile(ad).toPath());
      req.mCurrent.put("RAW", HttpHandler.HTTP_OK + WriteWorker.secureHeaders() +
        "Content-Type: " + ad.mContentType + "\r\n" +
        "Content-Disposition: attachment; filename=\"" + ad.mOriginalFilename.replaceAll("[\"\r\n]", "_") + "\"\r\n" +
        "Content-Length: " + bytes.length + "\r\n\r\n" +
        new String(bytes, "ISO-8859-1"));
    } catch (java.io.IOException ex) {
      ExceptionHandler.handleException(ex);
      req.mCurrent.put("page", "com.other.error");
      req.mCurrent.put("errorMessage", bm.getDataAccessError());
    }
  }
}
