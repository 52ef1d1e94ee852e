package com.aspose.imaging.internal.lang;

/**
 * Stand-in for the imaging library's string helper: the .NET String.Concat of the parts.
 */
public final class StringHelper {
    private StringHelper() {
    }

    public static String concat(Object[] parts) {
        StringBuilder result = new StringBuilder();
        for (Object part : parts) {
            if (part != null) {
                result.append(part);
            }
        }
        return result.toString();
    }
}
