package com.aspose.imaging.internal.runtime;

/**
 * Stand-in for the imaging library's .NET Char helpers: digit and white-space tests.
 */
public final class CharHelper {
    private CharHelper() {
    }

    public static boolean isDigit(char value) {
        return Character.isDigit(value);
    }

    /** .NET Char.IsWhiteSpace: Unicode white space, including the controls 0x09 to 0x0D and 0x85. */
    public static boolean isWhiteSpace(char value) {
        return Character.isWhitespace(value) || Character.isSpaceChar(value) || value == '\u0085';
    }

    public static String toString(char value) {
        return String.valueOf(value);
    }
}
