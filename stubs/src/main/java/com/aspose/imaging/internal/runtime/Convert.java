package com.aspose.imaging.internal.runtime;

import com.aspose.imaging.internal.Exceptions.OverflowException;

/**
 * Stand-in for the imaging library's .NET Convert shim, written from the calls in 003_com:
 * conversions from floating point round to the nearest integer, halves to even, and refuse
 * values out of the target's range.
 */
public final class Convert {
    private Convert() {
    }

    public static int toInt32(double value) {
        double rounded = Math.rint(value);
        if (Double.isNaN(rounded) || rounded < Integer.MIN_VALUE || rounded > Integer.MAX_VALUE) {
            throw new OverflowException("Value was either too large or too small for an Int32.");
        }
        return (int) rounded;
    }
    public static short toInt16(boolean value) {
        return value ? (short) 1 : (short) 0;
    }

    public static boolean toBoolean(short value) {
        return value != 0;
    }

    public static boolean toBoolean(int value) {
        return value != 0;
    }

    public static byte toByte(boolean value) {
        return value ? (byte) 1 : (byte) 0;
    }

    /** Rounds to the nearest integer, halves to even; refuses values outside 0..255. */
    public static byte toByte(double value) {
        double rounded = Math.rint(value);
        if (Double.isNaN(rounded) || rounded < 0 || rounded > 255) {
            throw new OverflowException("Value was either too large or too small for an unsigned byte.");
        }
        return (byte) rounded;
    }

    public static float toSingle(double value) {
        return (float) value;
    }
}
