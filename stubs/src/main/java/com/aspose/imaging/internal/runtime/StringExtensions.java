package com.aspose.imaging.internal.runtime;

/**
 * Stand-in for the imaging library's .NET string helpers: format replaces each {n} with the n-th
 * argument.
 */
public final class StringExtensions {
    private StringExtensions() {
    }

    public static String format(String pattern, Object[] args) {
        String result = pattern;
        for (int i = 0; i < args.length; i++) {
            result = result.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return result;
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
