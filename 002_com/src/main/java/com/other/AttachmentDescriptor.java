package com.other;

import java.util.Date;

/**
 * An attachment of an item: its id, item, file name, type and date. The
 * content is kept in the track's attachments folder under its id.
 */
public class AttachmentDescriptor {
  public Object mAttachmentId = null;
  public long mBugId = -1;
  public String mOriginalFilename = "";
  public String mContentType = "application/octet-stream";
  public Date mAttachmentDate = null;
  public boolean mWaitingForScan = false;
  public int mContextId = 0;

  public AttachmentDescriptor() {
  }

  /** the size of the stored content, 0 before it is stored */
  public long getFileSize() {
    java.io.File f = ContextManager.getBugManager(mContextId).getAttachmentFile(this);
    return f.exists() ? f.length() : 0;
  }

  /** no virus scanner is configured: the attachment is available at once */
  public void queueForScan() {
    mWaitingForScan = false;
  }

  /** bugId|date|contentType|filename */
  String toConfigString() {
    return mBugId + "|" + (mAttachmentDate == null ? 0 : mAttachmentDate.getTime()) + "|" + mContentType + "|" + mOriginalFilename;
  }

  static AttachmentDescriptor fromConfigString(int contextId, String id, String s) {
    String[] p = s.split("\\|", 4);
    if (p.length < 4) return null;
    try {
      AttachmentDescriptor ad = new AttachmentDescriptor();
      ad.mContextId = contextId;
      ad.mAttachmentId = Integer.valueOf(id);
      ad.mBugId = Long.parseLong(p[0]);
      ad.mAttachmentDate = new Date(Long.parseLong(p[1]));
      ad.mContentType = p[2];
      ad.mOriginalFilename = p[3];
      return ad;
    } catch (NumberFormatException nfe) {
      return null;
    }
  }
}
