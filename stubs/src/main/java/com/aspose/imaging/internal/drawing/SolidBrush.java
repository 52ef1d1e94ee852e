package com.aspose.imaging.internal.drawing;

/**
 * Stand-in for the imaging library's solid brush: one colour.
 */
public class SolidBrush extends Brush {
    private final Color color;

    public SolidBrush(Color color) {
        this.color = color;
    }

    public Color getColor() {
        return color;
    }
}
