package com.aspose.imaging.internal.angles;

/**
 * Stand-in for the imaging library's angle helper.
 */
public final class AngleUtils {
    private AngleUtils() {
    }

    public static double toDegrees(double radians) {
        return Math.toDegrees(radians);
    }
}
