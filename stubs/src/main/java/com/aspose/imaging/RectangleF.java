package com.aspose.imaging;

/**
 * Stand-in for the imaging library's float rectangle, written from the calls in 003_com. Left and
 * Top are the x and y of the corner; width and height are set on their own.
 */
public class RectangleF {
    private float x;
    private float y;
    private float width;
    private float height;

    public RectangleF(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getLeft() {
        return x;
    }

    public void setLeft(float value) {
        x = value;
    }

    public float getTop() {
        return y;
    }

    public void setTop(float value) {
        y = value;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float value) {
        width = value;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float value) {
        height = value;
    }
}
