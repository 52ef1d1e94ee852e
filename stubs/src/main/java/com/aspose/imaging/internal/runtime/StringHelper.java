package com.aspose.imaging.internal.runtime;

import java.util.Locale;

/**
 * Stand-in for the imaging library's runtime string helper (.NET String methods), written from
 * the calls in 003_com.
 */
public final class StringHelper {
    /** .NET StringComparison.OrdinalIgnoreCase. */
    public static final short ORDINAL_IGNORE_CASE = 5;

    private StringHelper() {
    }

    /** String.Concat of the parts; null parts count as empty. */
    public static String concat(Object... parts) {
        return com.aspose.imaging.internal.lang.StringHelper.concat(parts);
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean contains(String value, String part) {
        return value.contains(part);
    }

    public static String toLower(String value) {
        return value.toLowerCase(Locale.ROOT);
    }

    public static boolean endsWith(String value, String suffix) {
        return value.endsWith(suffix);
    }

    public static String substring(String value, int start, int length) {
        return value.substring(start, start + length);
    }

    /** String.Equals with a StringComparison: the odd values (and 5) ignore case. */
    public static boolean equals(String a, String b, short comparison) {
        if (a == null || b == null) {
            return a == b;
        }
        boolean ignoreCase = comparison == 1 || comparison == 3 || comparison == ORDINAL_IGNORE_CASE;
        return ignoreCase ? a.equalsIgnoreCase(b) : a.equals(b);
    }
}
