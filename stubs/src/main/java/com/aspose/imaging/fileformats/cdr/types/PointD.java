package com.aspose.imaging.fileformats.cdr.types;

/**
 * Stand-in for the imaging library's CorelDRAW point in document units (inches).
 */
public class PointD {
    private final double x;
    private final double y;

    public PointD(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }
}
