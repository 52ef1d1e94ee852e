package com.aspose.imaging.internal.text;

/**
 * Stand-in for the imaging library's text builder (.NET StringBuilder).
 */
public final class TextBuilder {
    private final StringBuilder builder;

    public TextBuilder(int capacity) {
        builder = new StringBuilder(capacity);
    }

    public TextBuilder append(char value) {
        builder.append(value);
        return this;
    }

    @Override
    public String toString() {
        return builder.toString();
    }
}
