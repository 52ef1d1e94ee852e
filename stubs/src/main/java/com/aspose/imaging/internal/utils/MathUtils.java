/*
 * Each method passes its arguments straight to java.lang.Math.
 */
package com.aspose.imaging.internal.utils;

/**
 * Stand-in for the imaging library's math helper used by PolygonBuilder (java.lang.Math).
 */
public final class MathUtils {
    private MathUtils() {
    }

    public static double abs(double value) {
        return Math.abs(value);
    }

    public static double atan2(double y, double x) {
        return Math.atan2(y, x);
    }

    public static double pow(double x, double y) {
        return Math.pow(x, y);
    }

    public static double min(double a, double b) {
        return Math.min(a, b);
    }

    public static double sqrt(double value) {
        return Math.sqrt(value);
    }
}
