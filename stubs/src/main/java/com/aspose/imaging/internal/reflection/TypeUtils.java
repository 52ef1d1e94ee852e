package com.aspose.imaging.internal.reflection;

import com.aspose.imaging.internal.runtime.TypeInfo;

/**
 * Stand-in for the imaging library's reflection helpers, written from ObjectSerializer: the
 * default value of a type is null, except for the primitive types and their boxes, whose default
 * is zero or false.
 */
public final class TypeUtils {
    private TypeUtils() {
    }

    public static Object getDefaultValue(Class<?> type) {
        if (type == boolean.class || type == Boolean.class) {
            return Boolean.FALSE;
        }
        if (type == char.class || type == Character.class) {
            return '\0';
        }
        if (type == byte.class || type == Byte.class) {
            return (byte) 0;
        }
        if (type == short.class || type == Short.class) {
            return (short) 0;
        }
        if (type == int.class || type == Integer.class) {
            return 0;
        }
        if (type == long.class || type == Long.class) {
            return 0L;
        }
        if (type == float.class || type == Float.class) {
            return 0f;
        }
        if (type == double.class || type == Double.class) {
            return 0d;
        }
        return null;
    }

    public static boolean isDefaultValue(Object value, Class<?> type) {
        return value == null || value.equals(getDefaultValue(type));
    }

    /** True when sub derives from (or implements) base and is not base itself. */
    public static boolean isSubclassOf(TypeInfo sub, TypeInfo base) {
        return sub != base && base.getJavaClass().isAssignableFrom(sub.getJavaClass());
    }
}
