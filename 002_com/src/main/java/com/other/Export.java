package com.other;

/**
 * Names used in exports.
 */
public class Export {

  /** a name usable as an XML element name: letters, digits, _ - . kept, the rest made _, not starting with a digit */
  public static String fixNameXML(String name) {
    if (name == null) return "";
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < name.length(); i++) {
      char c = name.charAt(i);
      if (Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.') {
        sb.append(c);
      } else {
        sb.append('_');
      }
    }
    if (sb.length() > 0 && !Character.isLetter(sb.charAt(0)) && sb.charAt(0) != '_') {
      sb.insert(0, '_');
    }
    return sb.toString();
  }
}
