package com.aspose.imaging.internal.lang;

import com.aspose.imaging.internal.runtime.TypeInfo;

/**
 * Stand-in for the imaging library's type operators (.NET "is", "as" and typeof).
 */
public final class Operators {
    private Operators() {
    }

    public static boolean isInstance(Object value, Class<?> type) {
        return type.isInstance(value);
    }

    public static boolean is(Object value, Class<?> type) {
        return type.isInstance(value);
    }

    /** The value as the type, or null when it is not one. */
    public static <T> T as(Object value, Class<T> type) {
        return type.isInstance(value) ? type.cast(value) : null;
    }

    public static TypeInfo typeOf(Class<?> type) {
        return TypeInfo.getType(type);
    }
}
