package com.aspose.imaging.internal.runtime;

/**
 * Stand-in for the imaging library's runtime math helper (.NET Math), written from the calls in
 * 003_com. round rounds halves to even, as .NET Math.Round.
 */
public final class MathHelper {
    private MathHelper() {
    }

    public static double abs(double value) {
        return Math.abs(value);
    }

    public static float abs(float value) {
        return Math.abs(value);
    }

    public static int abs(int value) {
        return Math.abs(value);
    }

    public static double sqrt(double value) {
        return Math.sqrt(value);
    }

    public static double sin(double radians) {
        return Math.sin(radians);
    }

    public static double cos(double radians) {
        return Math.cos(radians);
    }

    public static double round(double value) {
        return Math.rint(value);
    }

    public static double max(double a, double b) {
        return Math.max(a, b);
    }

    public static double min(double a, double b) {
        return Math.min(a, b);
    }

    public static int maxInt(int a, int b) {
        return Math.max(a, b);
    }

    public static int minInt(int a, int b) {
        return Math.min(a, b);
    }
}
