package com.aspose.imaging.internal.types;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the imaging library's type helper, written from the calls in 003_com: registers
 * the factory of a value type (used to fill new arrays of it) and names a type by its class.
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
}
