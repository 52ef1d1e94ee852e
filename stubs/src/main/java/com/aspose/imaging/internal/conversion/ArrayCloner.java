package com.aspose.imaging.internal.conversion;

/**
 * Stand-in for the imaging library's array cloner: a copy of the whole array.
 */
public final class ArrayCloner {
    private ArrayCloner() {
    }

    public static int[] copyOf(int[] source) {
        return source.clone();
    }
}
