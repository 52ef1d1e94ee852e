package com.aspose.imaging.internal.stock;

/**
 * Stand-in for the imaging library's internal float point used by text paths.
 */
public class PointF {
    private final float x;
    private final float y;

    public PointF(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
