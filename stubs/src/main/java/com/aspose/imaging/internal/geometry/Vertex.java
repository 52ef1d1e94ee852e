package com.aspose.imaging.internal.geometry;

/**
 * Stand-in for the imaging library's polygon vertex, written from PolygonBuilder and Contour: a
 * point with double coordinates and a scratch angle. Two vertices are equal when their
 * coordinates are.
 */
public class Vertex {
    private final double x;
    private final double y;
    private double angle;

    public Vertex() {
        this(0, 0);
    }

    public Vertex(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getAngle() {
        return angle;
    }

    public void setAngle(double value) {
        angle = value;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Vertex && ((Vertex) obj).x == x && ((Vertex) obj).y == y;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(x) * 31 + Double.hashCode(y);
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ")";
    }
}
