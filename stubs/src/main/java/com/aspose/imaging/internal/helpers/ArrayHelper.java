package com.aspose.imaging.internal.helpers;

/**
 * Stand-in for the imaging library's array helper under its helpers package, written from the
 * calls in 003_com: .NET Array.Copy.
 */
public final class ArrayHelper {
    private ArrayHelper() {
    }

    public static void copy(Object source, int sourceIndex, Object target, int targetIndex, int length) {
        System.arraycopy(source, sourceIndex, target, targetIndex, length);
    }
}
