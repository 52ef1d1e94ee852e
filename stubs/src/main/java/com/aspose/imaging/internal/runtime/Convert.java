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
}
