/*
 * Turns bytes into standard base64 text, three input bytes to four characters, with = padding on a
 * short final group.
 */
package com.other.acme;

/**
 * Encoding helpers.
 */
public class Utils {

  private static final char[] BASE64 =
    "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

  /** standard base64 with = padding */
  public static StringBuffer base64Encode(byte[] in) {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < in.length; i += 3) {
      int b0 = in[i] & 0xff;
      int b1 = (i + 1 < in.length) ? in[i + 1] & 0xff : 0;
      int b2 = (i + 2 < in.length) ? in[i + 2] & 0xff : 0;
      sb.append(BASE64[b0 >> 2]);
      sb.append(BASE64[((b0 & 3) << 4) | (b1 >> 4)]);
      // A final group of one byte gives two characters plus ==, and one of two bytes gives three
      // characters plus =.
      sb.append(i + 1 < in.length ? BASE64[((b1 & 15) << 2) | (b2 >> 6)] : '=');
      sb.append(i + 2 < in.length ? BASE64[b2 & 63] : '=');
    }
    return sb;
  }
}
