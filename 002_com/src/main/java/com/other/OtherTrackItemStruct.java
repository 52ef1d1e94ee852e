package com.other;

/**
 * An item of another track that an item is related to: the track, the
 * relationship field there that points back, and the item's id.
 */
public class OtherTrackItemStruct {
  public Object mOtherTrack;
  public Object mOtherTrackField;
  public String mId;

  public OtherTrackItemStruct(Object otherTrack, Object otherTrackField, String id) {
    mOtherTrack = otherTrack;
    mOtherTrackField = otherTrackField;
    mId = id;
  }
}
