package com.other;

/**
 * A text part of an incoming message: mContentType 0 for HTML, 1 for plain text.
 */
public class MessageDataPart {
  public int mContextId;
  public int mContentType = 1;
  public Object mContent = "";

  public MessageDataPart(int contextId) {
    mContextId = contextId;
  }
}
