/*
 * Stores the four edges as given; width and height are right minus left and bottom minus top, so
 * they can be negative.
 */
package com.aspose.imaging.internal.vectorshapes;

/**
 * Stand-in for the imaging library's shape box: the bounding box of a vector origin shape, by its
 * four edges.
 */
public class ShapeBox {
    private double left;
    private double top;
    private double right;
    private double bottom;

    public ShapeBox(double left, double top, double right, double bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public double getLeft() {
        return left;
    }

    public void setLeft(double value) {
        left = value;
    }

    public double getTop() {
        return top;
    }

    public void setTop(double value) {
        top = value;
    }

    public double getRight() {
        return right;
    }

    public void setRight(double value) {
        right = value;
    }

    public double getBottom() {
        return bottom;
    }

    public void setBottom(double value) {
        bottom = value;
    }

    public double getWidth() {
        return right - left;
    }

    public double getHeight() {
        return bottom - top;
    }
}
