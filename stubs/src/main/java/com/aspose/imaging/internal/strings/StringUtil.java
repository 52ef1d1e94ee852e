package com.aspose.imaging.internal.strings;

/**
 * Stand-in for the imaging library's string utility: the .NET String.Concat of the parts.
 */
public final class StringUtil {
    private StringUtil() {
    }

    public static String concat(String[] parts) {
        return com.aspose.imaging.internal.lang.StringHelper.concat(parts);
    }
}
