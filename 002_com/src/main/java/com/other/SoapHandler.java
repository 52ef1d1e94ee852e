/*
 * Normalises line ends in SOAP text.
 */
package com.other;

/**
 * SOAP requests.
 */
public class SoapHandler {

  /** line ends made \r\n */
  public static String fixLineTerminators(String in) {
    if (in == null) return null;
    // Pairs are collapsed first, so "\r\n" ends up as one "\r\n", not two.
    String s = Util.replaceString(in, "\r\n", "\n");
    s = Util.replaceString(s, "\r", "\n");
    return Util.replaceString(s, "\n", "\r\n");
  }
}
