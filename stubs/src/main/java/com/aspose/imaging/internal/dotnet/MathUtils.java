package com.aspose.imaging.internal.dotnet;

/**
 * Stand-in for the imaging library's .NET Math shim.
 */
public final class MathUtils {
    private MathUtils() {
    }

    public static double abs(double value) {
        return Math.abs(value);
    }
}
