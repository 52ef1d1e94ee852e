package com.aspose.imaging.internal.runtime;

import com.aspose.imaging.internal.Exceptions.FormatException;
import com.aspose.imaging.internal.globalization.CultureInfo;

import java.math.BigDecimal;

/**
 * Stand-in for the imaging library's .NET Double parse and format helpers, written from the
 * calls in 003_com: invariant-culture numbers ('.' as the decimal point).
 */
public final class DoubleHelper {
    private DoubleHelper() {
    }

    /** Double.Parse; the number styles are the caller's choice of .NET flags (sign, point, exponent). */
    public static double parse(String value, int styles, CultureInfo culture) {
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            throw new FormatException("Input string was not in a correct format: " + value);
        }
    }

    /** Double.ToString: the shortest text that reads back as the same value, without a trailing ".0". */
    public static String format(double value, CultureInfo culture) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return Double.toString(value);
        }
        String text = BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
        return "-0".equals(text) ? "0" : text;
    }
}
