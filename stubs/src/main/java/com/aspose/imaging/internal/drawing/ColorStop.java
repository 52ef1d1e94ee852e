package com.aspose.imaging.internal.drawing;

/**
 * Stand-in for the imaging library's gradient colour stop: a colour at a position (0..1).
 */
public class ColorStop {
    private final Color color;
    private float position;

    public ColorStop(Color color, float position) {
        this.color = color;
        this.position = position;
    }

    public Color getColor() {
        return color;
    }

    public float getPosition() {
        return position;
    }

    public void setPosition(float value) {
        position = value;
    }
}
