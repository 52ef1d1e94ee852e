package com.aspose.imaging.internal.runtime;

/**
 * Stand-in for the imaging library's object helper: the simple name of an object's class.
 */
public final class ObjectHelper {
    private ObjectHelper() {
    }

    public static String getTypeName(Object value) {
        return value.getClass().getSimpleName();
    }
}
