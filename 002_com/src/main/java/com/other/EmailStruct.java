package com.other;

/**
 * An e-mail setting of a user profile (UserProfile.es1, es2): the address mail goes to.
 */
public class EmailStruct {
  public String recipient = null;
}
