package com.aspose.imaging.internal.utils;

/**
 * Stand-in for the imaging library's string helper used by PolygonBuilder.
 */
public final class StringUtils {
    private StringUtils() {
    }

    public static String concat(String a, String b, String c) {
        return String.valueOf(a) + b + c;
    }
}
