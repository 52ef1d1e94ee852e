package com.aspose.imaging.internal.types;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the imaging library's type helper, written from the calls in 003_com: registers
 * the factory of a value type (used to fill new arrays of it), names a type by its class, and
 * gives the .NET type tests, "as" casts, default values and unboxing conversions.
 */
public final class TypeHelper {
    private static final Map<Class<?>, InstanceFactory> FACTORIES = new ConcurrentHashMap<>();

    private TypeHelper() {
    }

    public static void registerFactory(Class<?> type, InstanceFactory factory) {
        FACTORIES.put(type, factory);
    }

    public static InstanceFactory getFactory(Class<?> type) {
        return FACTORIES.get(type);
    }

    public static Class<?> typeOf(Class<?> type) {
        return type;
    }

    /** The value as the type, or null when it is not one (.NET "as"). */
    public static <T> T tryCast(Object value, Class<T> type) {
        return safeCast(value, type);
    }

    public static boolean isInstance(Object value, Class<?> type) {
        return type.isInstance(value);
    }

    public static boolean isInstanceOf(Object value, Class<?> type) {
        return type.isInstance(value);
    }

    public static <T> Class<T> toType(Class<T> type) {
        return type;
    }

    /** The .NET default of a type: zero or false for the boxes of the primitive types, else null. */
    public static Object defaultValue(Class<?> type) {
        if (type == Integer.class || type == int.class) {
            return Integer.valueOf(0);
        }
        if (type == Double.class || type == double.class) {
            return Double.valueOf(0);
        }
        if (type == Boolean.class || type == boolean.class) {
            return Boolean.FALSE;
        }
        if (type == Long.class || type == long.class) {
            return Long.valueOf(0);
        }
        if (type == Float.class || type == float.class) {
            return Float.valueOf(0);
        }
        if (type == Short.class || type == short.class) {
            return Short.valueOf((short) 0);
        }
        if (type == Byte.class || type == byte.class) {
            return Byte.valueOf((byte) 0);
        }
        return null;
    }

    /**
     * A boxed value as the box of the primitive type, a number being converted as a .NET cast
     * does (a fraction cut toward zero); null and values of other kinds are refused.
     */
    @SuppressWarnings("unchecked")
    public static <T> T toPrimitive(Object value, Class<?> type) {
        if (type == boolean.class) {
            if (!(value instanceof Boolean)) {
                throw new ClassCastException("Cannot convert " + value + " to boolean.");
            }
            return (T) value;
        }
        if (!(value instanceof Number)) {
            throw new ClassCastException("Cannot convert " + value + " to " + type.getName() + ".");
        }
        Number number = (Number) value;
        if (type == int.class) {
            return (T) Integer.valueOf(number.intValue());
        }
        if (type == double.class) {
            return (T) Double.valueOf(number.doubleValue());
        }
        if (type == long.class) {
            return (T) Long.valueOf(number.longValue());
        }
        if (type == float.class) {
            return (T) Float.valueOf(number.floatValue());
        }
        if (type == short.class) {
            return (T) Short.valueOf(number.shortValue());
        }
        if (type == byte.class) {
            return (T) Byte.valueOf(number.byteValue());
        }
        throw new ClassCastException("Cannot convert " + value + " to " + type.getName() + ".");
    }

    /** The value as the type, or null when it is not one (.NET "as"). */
    public static <T> T safeCast(Object value, Class<T> type) {
        return type.isInstance(value) ? type.cast(value) : null;
    }
}
