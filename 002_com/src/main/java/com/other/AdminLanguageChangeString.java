package com.other;

/**
 * Changing a language string.
 */
public class AdminLanguageChangeString {
  /** text kept as a setting: line ends made \n, &lt;SUB markers broken so that the text is not substituted */
  public static Object safeVal(String in) {
    if (in == null) return "";
    String s = Util.replaceString(in, "\r\n", "\n");
    return Util.replaceString(s, "<SUB", "&lt;SUB");
  }
}
