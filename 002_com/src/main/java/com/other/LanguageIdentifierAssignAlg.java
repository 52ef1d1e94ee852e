package com.other;

import java.io.File;

/**
 * Assigning incoming mail by language and user availability.
 */
public class LanguageIdentifierAssignAlg {
  public static String UNAVAILABLE_FILE = "userAvailability.cfg";

  public LanguageIdentifierAssignAlg() {
  }

  /** whether the list of unavailable users exists */
  public boolean loadUnavailable() {
    return new File(ContextManager.getInstance().getBaseDir(), UNAVAILABLE_FILE).exists();
  }
}
