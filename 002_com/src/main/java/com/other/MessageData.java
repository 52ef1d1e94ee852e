package com.other;

import java.util.Vector;

/**
 * An incoming mail message as the mail checkers hand it on: who sent it,
 * its subject and text, the item it answers (mBugId and mSeed from the
 * subject's [ID-id-seed] tag; mUpdate then) and its attachments (a Vector of
 * Object[] { AttachmentDescriptor, byte[] }).
 */
public class MessageData {
  public int mContextId;
  public String mSubject = "";
  public String mEntered = "";
  public String mTo = "";
  public String mReplyTo = null;
  public String mHeader = "";
  public String mBugId = "";
  public String mSeed = "";
  public boolean mUpdate = false;
  public boolean mMultipart = false;
  public StringBuffer mContent = new StringBuffer();
  public Object mAttachments = new Vector();

  public MessageData(int contextId) {
    mContextId = contextId;
  }
}
