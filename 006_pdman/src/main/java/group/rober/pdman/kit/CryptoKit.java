/*
 * Static hashing helper: getMD5 turns any non-null string into a fixed-length hex digest, and the
 * abstract class is used without an instance.
 */
package group.rober.pdman.kit;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class CryptoKit {

    /**
     * Returns the MD5 digest of the UTF-8 bytes of text, as lowercase hex.
     */
    public static String getMD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuffer stringBuffer = new StringBuffer();
            for (byte b : digest) {
                // %02x pads each byte to two digits, e.g. 0x0A gives "0a" not "a", so the 16 MD5
                // bytes always give 32 characters.
                stringBuffer.append(String.format("%02x", b));
            }
            return stringBuffer.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

}
