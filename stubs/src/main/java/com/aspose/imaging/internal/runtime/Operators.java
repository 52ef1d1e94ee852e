package com.aspose.imaging.internal.runtime;

/**
 * Stand-in for the imaging library's runtime operators: the .NET "is" test.
 */
public final class Operators {
    private Operators() {
    }

    public static boolean isInstanceOf(Object value, Class<?> type) {
        return type.isInstance(value);
    }
}
