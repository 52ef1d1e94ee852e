package com.aspose.imaging.internal.platform;

/**
 * Stand-in for the imaging library's platform string helper: String.Concat of the parts.
 */
public final class Strings {
    private Strings() {
    }

    public static String concat(String[] parts) {
        return com.aspose.imaging.internal.lang.StringHelper.concat(parts);
    }
}
