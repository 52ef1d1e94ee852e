package com.aspose.imaging.internal.numerics;

/**
 * Stand-in for the imaging library's numeric operators: the .NET (short) cast of a double
 * (truncated toward zero, then the low 16 bits kept).
 */
public final class Operators {
    private Operators() {
    }

    public static short castToInt16(double value) {
        return (short) (long) value;
    }
}
