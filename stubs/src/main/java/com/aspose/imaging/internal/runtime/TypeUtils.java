package com.aspose.imaging.internal.runtime;

/**
 * Stand-in for the imaging library's type test (.NET "is").
 */
public final class TypeUtils {
    private TypeUtils() {
    }

    public static boolean isInstanceOf(Object value, Class<?> type) {
        return type.isInstance(value);
    }
}
