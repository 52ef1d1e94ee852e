package com.aspose.imaging;

/**
 * Stand-in for the imaging library's integer point, written from the calls in 003_com.
 */
public class Point {
    private int x;
    private int y;

    public Point() {
    }

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public boolean isEmpty() {
        return x == 0 && y == 0;
    }

    public Point copy() {
        return new Point(x, y);
    }

    public void CloneTo(Point that) {
        that.x = x;
        that.y = y;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Point && ((Point) obj).x == x && ((Point) obj).y == y;
    }

    @Override
    public int hashCode() {
        return x * 31 + y;
    }

    @Override
    public String toString() {
        return "{X=" + x + ",Y=" + y + "}";
    }
}
