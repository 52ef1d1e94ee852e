package com.aspose.imaging.internal.arrays;

import java.lang.reflect.Array;

/**
 * Stand-in for the imaging library's array factory (.NET Array.CreateInstance), written from the
 * calls in 003_com: one-dimensional arrays of a type, with a length given as a long.
 */
public final class ArrayFactory {
    private final int rank;

    private ArrayFactory(int rank) {
        this.rank = rank;
    }

    public static ArrayFactory getInstance(int rank) {
        if (rank != 1) {
            throw new UnsupportedOperationException("Only one-dimensional arrays are supported.");
        }
        return new ArrayFactory(rank);
    }

    public Object createArray(Class<?> type, long length) {
        if (length < 0 || length > Integer.MAX_VALUE - 8) {
            throw new OutOfMemoryError("Array length " + length + " is too large.");
        }
        return Array.newInstance(type, (int) length);
    }
}
