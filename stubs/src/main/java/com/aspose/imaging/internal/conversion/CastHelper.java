package com.aspose.imaging.internal.conversion;

/**
 * Stand-in for the imaging library's cast helper, written from the calls in 003_com: the numeric
 * casts of .NET (truncating casts, and Convert's rounding to the nearest even) and a type test
 * that gives null instead of failing.
 */
public final class CastHelper {
    private CastHelper() {
    }

    /** Truncates toward zero and keeps the low eight bits, as an unchecked .NET byte cast. */
    public static byte castToByte(double value) {
        return (byte) (long) value;
    }

    /** Truncates toward zero, as a .NET int cast. */
    public static int castToInt(double value) {
        return (int) value;
    }

    /** Rounds to the nearest integer, halves to even, as .NET Convert.ToInt32. */
    public static int convertToInt(double value) {
        double rounded = Math.rint(value);
        if (rounded < Integer.MIN_VALUE || rounded > Integer.MAX_VALUE || Double.isNaN(rounded)) {
            throw new ArithmeticException("Value was either too large or too small for an Int32.");
        }
        return (int) rounded;
    }

    /** The object as the given type, or null when it is not one. */
    public static <T> T tryCast(Object value, Class<T> type) {
        return type.isInstance(value) ? type.cast(value) : null;
    }
}
