package com.aspose.imaging.internal.core;

/**
 * Stand-in for the imaging library's math functions.
 */
public final class MathFunctions {
    private MathFunctions() {
    }

    public static float abs(float value) {
        return Math.abs(value);
    }

    public static double sqrt(double value) {
        return Math.sqrt(value);
    }
}
