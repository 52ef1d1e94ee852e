package com.aspose.imaging.internal.utils;

import com.aspose.imaging.system.collections.Generic.IGenericEnumerable;

import java.util.Arrays;

/**
 * Stand-in for the imaging library's array helper: an array seen as an enumerable.
 */
public final class ArrayUtils {
    private ArrayUtils() {
    }

    public static <T> IGenericEnumerable<T> toEnumerable(T[] array) {
        return () -> Arrays.asList(array).iterator();
    }
}
