package com.aspose.imaging.internal.collections;

import java.util.Arrays;

/**
 * Stand-in for the imaging library's array helper: arrays equal element by element (two nulls
 * are equal).
 */
public final class ArrayHelper {
    private ArrayHelper() {
    }

    public static boolean areEqual(double[] a, double[] b) {
        return Arrays.equals(a, b);
    }
}
