package com.jalnotor.ency;

/**
 * Decrypts the application's encrypted Aspose licence resource ({@code /data.txt}). That resource
 * is not shipped and its scheme is not reproduced here: no working decoder is written, so a call
 * always fails and Main reports that no licence was applied.
 */
public class ency {

    public ency() {
    }

    public String decrypt(byte[] encrypted) {
        throw new UnsupportedOperationException("The licence resource cannot be decrypted in this build.");
    }
}
