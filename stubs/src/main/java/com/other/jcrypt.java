/* Stand-in for jcrypt, the Unix crypt(3) class that no registry serves: hands the work on to commons-codec UnixCrypt. An empty salt is taken as "AA". */
package com.other;

import org.apache.commons.codec.digest.UnixCrypt;

public class jcrypt {
  public static String crypt(String salt, String password) {
    if (salt == null || salt.length() < 2) {
      salt = "AA";
    }
    return UnixCrypt.crypt(password, salt.substring(0, 2));
  }
}
