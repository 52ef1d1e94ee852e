package com.aspose.imaging.internal.core;

/**
 * Stand-in for the imaging library's integer parser (.NET Int32.TryParse, invariant culture):
 * the value goes to result[0]; false (and 0) for text that is not a 32-bit integer.
 */
public final class IntParser {
    private IntParser() {
    }

    public static boolean tryParse(String text, int[] result) {
        result[0] = 0;
        if (text == null) {
            return false;
        }
        String trimmed = text.trim();
        if (!trimmed.matches("[-+]?\\d+")) {
            return false;
        }
        try {
            result[0] = Integer.parseInt(trimmed);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
