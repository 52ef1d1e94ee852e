package com.aspose.imaging.internal.system;

/**
 * Stand-in for the imaging library's string helper (.NET String.IsNullOrEmpty).
 */
public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
