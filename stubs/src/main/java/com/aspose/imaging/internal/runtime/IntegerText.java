package com.aspose.imaging.internal.runtime;

/**
 * Stand-in for the imaging library's integer formatting, written from the calls in 003_com: the
 * invariant decimal text of an int.
 */
public final class IntegerText {
    private IntegerText() {
    }

    public static String format(int value) {
        return Integer.toString(value);
    }
}
