package com.aspose.imaging.internal.core.lazy;

import java.util.function.Supplier;

/**
 * Stand-in for the imaging library's lazy value (.NET Lazy): made by its factory on the first
 * getValue, then kept.
 */
public class Lazy<T> {
    private Supplier<T> factory;
    private T value;

    public Lazy(Supplier<T> factory) {
        this.factory = factory;
    }

    public T getValue() {
        if (factory != null) {
            value = factory.get();
            factory = null;
        }
        return value;
    }
}
