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
