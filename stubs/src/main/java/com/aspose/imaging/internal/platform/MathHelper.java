package com.aspose.imaging.internal.platform;

/**
 * Stand-in for the imaging library's platform math helper (.NET Math); round is .NET's
 * Math.Round, halves to even.
 */
public final class MathHelper {
    private MathHelper() {
    }

    public static double abs(double value) {
        return Math.abs(value);
    }

    public static double max(double a, double b) {
        return Math.max(a, b);
    }

    public static int max(int a, int b) {
        return Math.max(a, b);
    }

    public static double min(double a, double b) {
        return Math.min(a, b);
    }

    public static double round(double value) {
        return Math.rint(value);
    }
}
