package com.aspose.imaging.internal.math;

/**
 * Stand-in for the imaging library's math helper used by the pixel operations.
 */
public final class MathHelper {
    private MathHelper() {
    }

    public static int min(int a, int b) {
        return Math.min(a, b);
    }

    public static int max(int a, int b) {
        return Math.max(a, b);
    }

    public static double pow(double x, double y) {
        return Math.pow(x, y);
    }
}
