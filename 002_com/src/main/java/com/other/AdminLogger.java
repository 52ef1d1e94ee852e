package com.other;

import java.util.Date;

/**
 * Administrative log: one file per log name in the logs folder, each line with
 * the date, the track, the user and the client address.
 */
public class AdminLogger {

  public static synchronized void addMessage(Request req, String logName, String message) {
    String login = "";
    String ip = "";
    String context = "";
    if (req != null) {
      login = req.getAttribute("login");
      context = req.getAttribute("CONTEXT");
      ClientStruct cs = (ClientStruct) req.mCurrent.get("ClientStruct");
      if (cs != null && cs.mSocket != null) {
        try { ip = cs.getProperClientIp(); } catch (Exception ex) { }
      }
    }
    ExceptionHandler.writeToLog(logName + ".log",
      new Date() + " [" + context + "] " + login + " " + ip + ": " + message + "\n");
  }
}
