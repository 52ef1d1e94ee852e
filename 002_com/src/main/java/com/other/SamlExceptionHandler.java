/*
 * Writes SAML messages and exception stack traces to saml.log, each line prefixed with the current
 * date. Exceptions also go to the general handler, and synchronized keeps calls to these two
 * methods from running at once.
 */
package com.other;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

/**
 * SAML log (logs/saml.log); also reported to the error log.
 */
public class SamlExceptionHandler {

  public static synchronized void addMessage(String message) {
    ExceptionHandler.writeToLog("saml.log", new Date() + " " + message + "\n");
  }

  public static synchronized void handleException(Exception e) {
    StringWriter sw = new StringWriter();
    e.printStackTrace(new PrintWriter(sw));
    ExceptionHandler.writeToLog("saml.log", new Date() + " " + sw + "\n");
    // Runs after the SAML log line, so one exception appears in both logs.
    ExceptionHandler.handleException(e);
  }
}
