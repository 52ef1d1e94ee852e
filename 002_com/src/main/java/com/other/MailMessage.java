/*
 * Holds one outgoing mail for a track: recipients, subject, text or content object, and attachment
 * ids; the constructor sets only the track id.
 */
package com.other;

import java.util.Hashtable;

/**
 * A mail to send from a track.
 */
public class MailMessage {
  public int mContextId;
  public int mBugId = -1;
  public int mEntryDate = -1;
  public String mTo;
  public String mBCC;
  public String mSubject;
  public String mContentType = "text/plain";
  public String mMessageText;
  public Object mContent;
  public Hashtable mMailAttIds = null;

  public MailMessage(int contextId) {
    mContextId = contextId;
  }
}
