/*
 * Builds random codes from one shared SecureRandom: randomNum gives n digits, randomString n
 * characters drawn evenly from the 57 in CHARS; n of zero or less gives an empty string.
 */
package com.other;

import java.security.SecureRandom;

/**
 * Random codes and passwords.
 */
public class EmailPassword {
  static SecureRandom mRandom = new SecureRandom();
  static final String CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz23456789";

  /** n random digits */
  public static String randomNum(int n) {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < n; i++) {
      // '0' plus a value from 0 to 9 gives a digit character, so 7 gives '7'.
      sb.append((char) ('0' + mRandom.nextInt(10)));
    }
    return sb.toString();
  }

  /** n random letters and digits */
  public static String randomString(int n) {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < n; i++) {
      sb.append(CHARS.charAt(mRandom.nextInt(CHARS.length())));
    }
    return sb.toString();
  }
}
