package com.aspose.imaging.internal.runtime;

import com.aspose.imaging.internal.Exceptions.FormatException;
import com.aspose.imaging.internal.Exceptions.OverflowException;
import com.aspose.imaging.internal.globalization.CultureInfo;

/**
 * Stand-in for the imaging library's .NET Int32 parse and format helpers, written from the calls
 * in 003_com: invariant-culture integers.
 */
public final class IntHelper {
    private IntHelper() {
    }

    /** Int32.Parse; the number styles allow surrounding white space and a leading sign. */
    public static int parse(String value, int styles, CultureInfo culture) {
        String text = value.trim();
        if (!text.matches("[-+]?\\d+")) {
            throw new FormatException("Input string was not in a correct format: " + value);
        }
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            throw new OverflowException("Value was either too large or too small for an Int32.");
        }
    }

    public static String format(int value, CultureInfo culture) {
        return Integer.toString(value);
    }
}
