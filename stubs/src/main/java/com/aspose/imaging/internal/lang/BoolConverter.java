package com.aspose.imaging.internal.lang;

/**
 * Stand-in for the imaging library's boolean converter: a non-zero byte is true, true is 1.
 */
public final class BoolConverter {
    private BoolConverter() {
    }

    public static boolean toBoolean(byte value) {
        return value != 0;
    }

    public static byte toByte(boolean value) {
        return value ? (byte) 1 : (byte) 0;
    }
}
