package com.aspose.imaging.internal.helpers;

/**
 * Stand-in for the imaging library's conversion operators (.NET "is", "as", casts and unboxing),
 * written from the calls in 003_com.
 */
public final class Operators {
    private Operators() {
    }

    public static boolean is(Object value, Class<?> type) {
        return type.isInstance(value);
    }

    /** The value as the type, or null when it is not one. */
    public static <T> T as(Object value, Class<T> type) {
        return type.isInstance(value) ? type.cast(value) : null;
    }

    /** The value as the type; a value of another type is refused (ClassCastException). */
    @SuppressWarnings("unchecked")
    public static <T> T cast(Object value, Class<T> type) {
        return (T) boxed(type).cast(value);
    }

    /** A boxed value as its primitive type's box; a value of another type is refused. */
    @SuppressWarnings("unchecked")
    public static <T> T unbox(Object value, Class<T> type) {
        if (value == null) {
            throw new NullPointerException("Cannot unbox a null value to " + type.getName() + ".");
        }
        return (T) boxed(type).cast(value);
    }

    /** The .NET (int) cast of a double: truncated toward zero, then the low 32 bits kept. */
    public static int castToInt32(double value) {
        return (int) (long) value;
    }

    public static Class<?> typeOf(Class<?> type) {
        return type;
    }

    private static Class<?> boxed(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == int.class) {
            return Integer.class;
        }
        if (type == double.class) {
            return Double.class;
        }
        if (type == boolean.class) {
            return Boolean.class;
        }
        if (type == long.class) {
            return Long.class;
        }
        if (type == float.class) {
            return Float.class;
        }
        if (type == short.class) {
            return Short.class;
        }
        if (type == byte.class) {
            return Byte.class;
        }
        return Character.class;
    }
}
