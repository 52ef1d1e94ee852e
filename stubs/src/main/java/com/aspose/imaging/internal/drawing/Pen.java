package com.aspose.imaging.internal.drawing;

/**
 * Stand-in for the imaging library's pen: colour, width and dash pattern.
 */
public class Pen {
    private final Color color;
    private final float width;
    private float[] dashPattern;

    public Pen(Color color, float width) {
        this.color = color;
        this.width = width;
    }

    public Color getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }

    public float[] getDashPattern() {
        return dashPattern;
    }

    public void setDashPattern(float[] value) {
        dashPattern = value;
    }
}
