package com.other;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.util.Properties;

/**
 * Buffer of a request read from a socket.
 */
public class MyByteArrayOutputStream extends ByteArrayOutputStream {

  /** charset of requests and pages */
  public static String defaultCharset = "UTF-8";

  /** when set, cleanup saves the buffer to the logs folder first */
  public boolean mMoveToLogsOnCleanup = false;

  public MyByteArrayOutputStream() {
    super();
  }

  /** the charset items are stored and shown in: the charset property, else UTF-8 */
  public static String getBugCharset() {
    try {
      Properties props = ContextManager.getGlobalProperties(0);
      String cs = props.getProperty("charset");
      if (cs != null && cs.length() > 0) return cs;
    } catch (Exception ex) { }
    return defaultCharset;
  }

  public static String getSystemCharset() {
    return Charset.defaultCharset().name();
  }

  public synchronized String toString() {
    return toString(defaultCharset);
  }

  public synchronized String toString(String charset) {
    try {
      return new String(buf, 0, count, charset);
    } catch (Exception ex) {
      return new String(buf, 0, count);
    }
  }

  public synchronized void cleanup() {
    if (mMoveToLogsOnCleanup && count > 0) {
      try {
        File dir = new File(ExceptionHandler.LOGDIR);
        dir.mkdirs();
        FileOutputStream fos = new FileOutputStream(new File(dir, "request" + System.currentTimeMillis() + ".txt"));
        writeTo(fos);
        fos.close();
      } catch (Exception ex) {
        ExceptionHandler.handleException(ex);
      }
    }
    reset();
  }
}
