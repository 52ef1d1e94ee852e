package com.other;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * An uploaded file of a multipart request, kept in mCurrent under its field
 * name: the bytes with the file name and content type.
 */
public class MBAOSMarker {
  public String mFilename;
  public String mContentType;
  public byte[] mData;

  public MBAOSMarker(String filename, String contentType, byte[] data) {
    mFilename = filename;
    mContentType = contentType;
    mData = data;
  }

  public void write(DataOutputStream dos) throws IOException {
    dos.write(mData, 0, mData.length);
    dos.flush();
  }

  public String toString() {
    return mFilename;
  }
}
