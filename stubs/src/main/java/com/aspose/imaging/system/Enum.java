package com.aspose.imaging.system;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the imaging library's .NET Enum shim, written from the calls in 003_com: a class
 * of integer constants registers the names of its values, so that a value can be named.
 */
public abstract class Enum {
    private static final Map<Class<?>, SimpleEnum> REGISTRY = new ConcurrentHashMap<>();

    protected Enum() {
    }

    public static void register(SimpleEnum definition) {
        REGISTRY.put(definition.enumType, definition);
    }

    private static SimpleEnum definition(Class<?> type) {
        try {
            // Loading the class runs its static initializer, which registers it.
            Class.forName(type.getName(), true, type.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        SimpleEnum definition = REGISTRY.get(type);
        if (definition == null) {
            throw new IllegalArgumentException(type.getName() + " is not a registered enumeration.");
        }
        return definition;
    }

    /** The name of the value, or its number when no constant has it. */
    public static String getName(Class<?> type, long value) {
        for (Map.Entry<String, Long> entry : definition(type).constants.entrySet()) {
            if (entry.getValue() == value) {
                return entry.getKey();
            }
        }
        return Long.toString(value);
    }

    /** The names and values of an enumeration, in the order they were added. */
    public abstract static class SimpleEnum {
        private final Class<?> enumType;
        private final Map<String, Long> constants = new LinkedHashMap<>();

        protected SimpleEnum(Class<?> enumType, Class<?> valueType) {
            this.enumType = enumType;
        }

        protected void addConstant(String name, long value) {
            constants.put(name, value);
        }
    }
}
