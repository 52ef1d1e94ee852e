package com.aspose.imaging.internal.text;

/**
 * Stand-in for the brush of a text style: its packed ARGB colour.
 */
public class TextBrush {
    private final int argb;

    public TextBrush(int argb) {
        this.argb = argb;
    }

    public int getArgb() {
        return argb;
    }
}
