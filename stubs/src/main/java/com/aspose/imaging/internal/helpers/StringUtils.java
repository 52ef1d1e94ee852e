package com.aspose.imaging.internal.helpers;

/**
 * Stand-in for the imaging library's string helpers under its helpers package, written from the
 * calls in 003_com: .NET String.Empty, ordinal equality (null equals null), concatenation and
 * IsNullOrEmpty.
 */
public final class StringUtils {
    public static final String EMPTY = "";

    private StringUtils() {
    }

    public static boolean areEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static String concat(String a, String b) {
        return (a == null ? "" : a) + (b == null ? "" : b);
    }

    public static String concat(String[] parts) {
        StringBuilder result = new StringBuilder();
        for (String part : parts) {
            if (part != null) {
                result.append(part);
            }
        }
        return result.toString();
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
