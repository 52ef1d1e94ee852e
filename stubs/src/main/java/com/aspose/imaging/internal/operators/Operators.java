package com.aspose.imaging.internal.operators;

/**
 * Stand-in for the imaging library's operators: the .NET (byte) cast of a number (truncated
 * toward zero, then the low 8 bits kept) and the "is" test.
 */
public final class Operators {
    private Operators() {
    }

    public static byte toByte(double value) {
        return (byte) (long) value;
    }

    public static boolean isInstanceOf(Object value, Class<?> type) {
        return type.isInstance(value);
    }
}
