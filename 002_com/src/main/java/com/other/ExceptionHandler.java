/*
 * Sends log text to standard error and appends it to logs/exceptions.log through write. The public
 * methods are synchronized, except handleExceptions, which calls them once per element.
 */
package com.other;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Server error log: messages and stack traces go to standard error and to
 * logs/exceptions.log.
 */
public class ExceptionHandler {

  public static String LOGDIR = "logs";
  public static String LOGFILE = "exceptions.log";

  public static synchronized void addMessage(String message) {
    write(new Date() + " " + message + "\n");
  }

  /** adds to the log without a time stamp */
  public static synchronized void appendMessage(String message) {
    write(message);
  }

  public static synchronized void handleException(Throwable t) {
    if (t == null) return;
    StringWriter sw = new StringWriter();
    // The trace goes into one string first, so it is written as a single entry after one date.
    t.printStackTrace(new PrintWriter(sw));
    write(new Date() + " " + sw.toString());
  }

  public static void handleExceptions(Vector exceptions) {
    if (exceptions == null) return;
    Enumeration e = exceptions.elements();
    while (e.hasMoreElements()) {
      Object o = e.nextElement();
      // A Throwable is logged with its stack trace, any other element as a dated message; null
      // elements are skipped.
      if (o instanceof Throwable) {
        handleException((Throwable) o);
      } else if (o != null) {
        addMessage(o.toString());
      }
    }
  }

  static void write(String text) {
    System.err.print(text);
    writeToLog(LOGFILE, text);
  }

  static void writeToLog(String name, String text) {
    try {
      File dir = new File(LOGDIR);
      if (!dir.exists()) dir.mkdirs();
      // Opened in append mode, so earlier entries are kept. A failure is only reported on standard
      // error and is never thrown.
      FileWriter fw = new FileWriter(new File(dir, name), true);
      fw.write(text);
      fw.close();
    } catch (Exception ex) {
      System.err.println("Could not write to " + name + ": " + ex);
    }
  }
}
