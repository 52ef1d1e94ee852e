package com.aspose.imaging.internal.geometry;

/**
 * Stand-in for the imaging library's point of doubles, written from the calls in 003_com: a
 * mutable value (copyTo writes into another point).
 */
public class PointD {
    private double x;
    private double y;

    public PointD() {
    }

    public PointD(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public static PointD getEmpty() {
        return new PointD();
    }

    public static PointD subtract(PointD a, PointD b) {
        return new PointD(a.x - b.x, a.y - b.y);
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public PointD copy() {
        return new PointD(x, y);
    }

    public void copyTo(PointD target) {
        target.x = x;
        target.y = y;
    }
}
