package com.aspose.imaging.internal.runtime;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the imaging library's runtime type (.NET System.Type), written from
 * ObjectSerializer: one instance per Java class, so types compare by reference. A class with type
 * parameters is a generic type and is its own generic type definition (Java keeps no type
 * arguments at run time).
 */
public final class TypeInfo {
    private static final ConcurrentHashMap<Class<?>, TypeInfo> TYPES = new ConcurrentHashMap<>();

    private final Class<?> javaClass;

    private TypeInfo(Class<?> javaClass) {
        this.javaClass = javaClass;
    }

    public static TypeInfo getType(Class<?> javaClass) {
        return TYPES.computeIfAbsent(javaClass, TypeInfo::new);
    }

    /** The type of the given full name. */
    public static TypeInfo getType(String fullName) {
        try {
            return getType(Class.forName(fullName));
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("Unknown type: " + fullName, e);
        }
    }

    public Class<?> getJavaClass() {
        return javaClass;
    }

    /** The superclass, or null for interfaces and Object. */
    public TypeInfo getBaseType() {
        Class<?> base = javaClass.getSuperclass();
        return base == null ? null : getType(base);
    }

    public String getFullName() {
        return javaClass.getName();
    }

    public boolean isGenericType() {
        return javaClass.getTypeParameters().length > 0;
    }

    public TypeInfo getGenericTypeDefinition() {
        if (!isGenericType()) {
            throw new IllegalStateException(getFullName() + " is not a generic type");
        }
        return this;
    }

    @Override
    public String toString() {
        return getFullName();
    }
}
