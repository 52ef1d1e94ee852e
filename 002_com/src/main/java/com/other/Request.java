package com.other;

import java.util.Hashtable;

/**
 * One request as the pages see it: this request's values (mCurrent), the
 * logged-in state of the session for the current track (mLongTerm), the cookies
 * sent by the browser and the headers to add to the response.
 */
public class Request {

  /** parameters of this request and the output variables of the page */
  public Hashtable mCurrent = new Hashtable();
  /** long term values of the session (for the current track) */
  public Hashtable mLongTerm = new Hashtable();
  /** cookies sent with the request */
  public Hashtable mCookies = new Hashtable();
  /** response headers to add; keys starting Set-Cookie- are sent as Set-Cookie */
  public Hashtable mHttpHeaders = new Hashtable();
  /** session id of this request, null before login */
  public String mSessionId = null;

  public Request() {
  }

  /**
   * Value of key from the current request, then from the long term values;
   * "" when neither holds it.
   */
  public String getAttribute(String key) {
    Object o = mCurrent.get(key);
    if (o == null) {
      o = mLongTerm.get(key);
    }
    if (o == null) {
      return "";
    }
    return o.toString();
  }

  public int getAttributeAsInteger(String key) {
    return Integer.parseInt(getAttribute(key).trim());
  }

  /**
   * The values of key as a list: a Vector or JSON array as given, a text
   * split at commas (a [ ] around it dropped); null when the request does not
   * hold key.
   */
  public java.util.Vector getAttributesAsVector(String key) {
    Object o = mCurrent.get(key);
    if (o == null) o = mLongTerm.get(key);
    if (o == null) return null;
    if (o instanceof java.util.Vector) return (java.util.Vector) o;
    java.util.Vector v = new java.util.Vector();
    if (o instanceof com.google.gson.JsonArray) {
      com.google.gson.JsonArray ja = (com.google.gson.JsonArray) o;
      for (int i = 0; i < ja.size(); i++) v.addElement(ja.get(i).getAsString());
      return v;
    }
    String s = o.toString().trim();
    if (s.startsWith("[") && s.endsWith("]")) s = s.substring(1, s.length() - 1);
    java.util.StringTokenizer st = new java.util.StringTokenizer(s, ",");
    while (st.hasMoreTokens()) {
      String t = st.nextToken().trim();
      if (t.length() > 0) v.addElement(t);
    }
    return v;
  }

  /** attribute with the characters of markup removed */
  public String getSafeAttribute(String key) {
    String s = getAttribute(key);
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c == '<' || c == '>') continue;
      sb.append(c);
    }
    return sb.toString();
  }

  /** attribute with markup characters and quotes removed */
  public String getSafeAttributeNoQuotes(String key) {
    String s = getSafeAttribute(key);
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c == '"' || c == '\'') continue;
      sb.append(c);
    }
    return sb.toString();
  }
}
