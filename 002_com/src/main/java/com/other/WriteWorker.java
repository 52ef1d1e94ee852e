package com.other;

import java.io.IOException;

/**
 * Writes responses to the clients' sockets and keeps count of them.
 */
public class WriteWorker {
  static long mResponses = 0;
  static long mBytes = 0;
  static long mErrors = 0;

  /** headers sent with every page */
  public static Object secureHeaders() {
    return "X-Frame-Options: SAMEORIGIN\r\n"
      + "X-Content-Type-Options: nosniff\r\n"
      + "Referrer-Policy: same-origin\r\n";
  }

  public static Object getWorkloadStats() {
    return "responses: " + mResponses + ", bytes: " + mBytes + ", write errors: " + mErrors
      + ", open connections: " + BugTrack.clientCount();
  }

  /** writes a complete response to the client */
  public static void write(ClientStruct cs, byte[] response) {
    if (cs == null || cs.mOs == null) return;
    try {
      cs.mOs.write(response, 0, response.length);
      cs.mOs.flush();
      synchronized (WriteWorker.class) {
        mResponses++;
        mBytes += response.length;
      }
    } catch (IOException ex) {
      synchronized (WriteWorker.class) {
        mErrors++;
      }
    }
  }
}
