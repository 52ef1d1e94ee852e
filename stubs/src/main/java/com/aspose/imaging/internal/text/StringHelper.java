package com.aspose.imaging.internal.text;

/**
 * Stand-in for the imaging library's string helper (.NET String.IsNullOrEmpty).
 */
public final class StringHelper {
    private StringHelper() {
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
