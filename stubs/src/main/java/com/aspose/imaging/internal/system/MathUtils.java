package com.aspose.imaging.internal.system;

/**
 * Stand-in for the imaging library's math helpers used by PsCalculator: truncate toward zero,
 * ceiling, round to the nearest with halves up (as PostScript round), atan2 in radians and the
 * logarithm to a base.
 */
public final class MathUtils {
    private MathUtils() {
    }

    public static double truncate(double value) {
        return value < 0 ? Math.ceil(value) : Math.floor(value);
    }

    public static double ceiling(double value) {
        return Math.ceil(value);
    }

    public static double round(double value) {
        return Math.floor(value + 0.5);
    }

    public static double atan2(double y, double x) {
        return Math.atan2(y, x);
    }

    public static double log(double value, double base) {
        return Math.log(value) / Math.log(base);
    }
}
