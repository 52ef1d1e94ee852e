package com.aspose.imaging.internal.runtime;

/**
 * Stand-in for the imaging library's byte-to-boolean conversion: any non-zero byte is true.
 */
public final class BooleanConverter {
    private BooleanConverter() {
    }

    public static boolean toBoolean(byte value) {
        return value != 0;
    }
}
