package com.aspose.imaging.internal.platform;

/**
 * Stand-in for the imaging library's platform integer helper: invariant decimal text.
 */
public final class Integers {
    private Integers() {
    }

    public static String format(int value) {
        return Integer.toString(value);
    }
}
