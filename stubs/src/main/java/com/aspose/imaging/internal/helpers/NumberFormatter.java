package com.aspose.imaging.internal.helpers;

/**
 * Stand-in for the imaging library's number formatter, written from the calls in 003_com: the
 * invariant decimal text of an int.
 */
public final class NumberFormatter {
    private NumberFormatter() {
    }

    public static String format(int value) {
        return Integer.toString(value);
    }
}
