package com.aspose.imaging.internal.platform;

import java.lang.reflect.Array;

/**
 * Stand-in for the imaging library's platform array helper (.NET Array.CreateInstance): a new
 * array of the type, as an object, and that object back as the Java array.
 */
public final class ArrayHelper {
    private ArrayHelper() {
    }

    public static Object createInstance(Class<?> type, int length) {
        return Array.newInstance(type, length);
    }

    public static Object unboxArray(Object array) {
        return array;
    }
}
