package com.other;

import java.util.Date;

/**
 * The log of incoming mail: mailserver&lt;track&gt;.log in the logs folder.
 */
public class MailServerLogger {
  public static synchronized void addMessage(String message, int contextId) {
    ExceptionHandler.writeToLog("mailserver" + contextId + ".log", new Date() + " " + message + "\n");
  }
}
