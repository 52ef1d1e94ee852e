package com.aspose.imaging.internal.runtime;

/**
 * Stand-in for the imaging library's object helpers (.NET GetType).
 */
public final class ObjectExtensions {
    private ObjectExtensions() {
    }

    public static TypeInfo getType(Object value) {
        return TypeInfo.getType(value.getClass());
    }

    public static String getTypeName(Object value) {
        return value.getClass().getSimpleName();
    }
}
