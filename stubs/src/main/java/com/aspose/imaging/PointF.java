package com.aspose.imaging;

/**
 * Stand-in for the imaging library's float point, written from the calls in 003_com.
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

    public PointF Clone() {
        return new PointF(x, y);
    }
}
