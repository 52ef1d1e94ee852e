package com.aspose.imaging;

/**
 * Stand-in for the imaging library's integer rectangle (x, y, width, height), written from the
 * calls in 003_com. Left/Top/Right/Bottom are edges: setting one edge keeps the opposite edge.
 */
public class Rectangle {
    private int x;
    private int y;
    private int width;
    private int height;

    public Rectangle() {
    }

    public Rectangle(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public Rectangle(Point location, Size size) {
        this(location.getX(), location.getY(), size.getWidth(), size.getHeight());
    }

    public static Rectangle getEmpty() {
        return new Rectangle();
    }

    public static Rectangle fromLeftTopRightBottom(int left, int top, int right, int bottom) {
        return new Rectangle(left, top, right - left, bottom - top);
    }

    /** The smallest rectangle holding both. */
    public static Rectangle union(Rectangle a, Rectangle b) {
        int left = Math.min(a.getLeft(), b.getLeft());
        int top = Math.min(a.getTop(), b.getTop());
        int right = Math.max(a.getRight(), b.getRight());
        int bottom = Math.max(a.getBottom(), b.getBottom());
        return fromLeftTopRightBottom(left, top, right, bottom);
    }

    /** The common part of both, or the empty rectangle when they do not meet. */
    public static Rectangle intersect(Rectangle a, Rectangle b) {
        int left = Math.max(a.getLeft(), b.getLeft());
        int top = Math.max(a.getTop(), b.getTop());
        int right = Math.min(a.getRight(), b.getRight());
        int bottom = Math.min(a.getBottom(), b.getBottom());
        if (right >= left && bottom >= top) {
            return fromLeftTopRightBottom(left, top, right, bottom);
        }
        return getEmpty();
    }

    public int getX() {
        return x;
    }

    public void setX(int value) {
        x = value;
    }

    public int getY() {
        return y;
    }

    public void setY(int value) {
        y = value;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getLeft() {
        return x;
    }

    public void setLeft(int value) {
        width += x - value;
        x = value;
    }

    public int getTop() {
        return y;
    }

    public void setTop(int value) {
        height += y - value;
        y = value;
    }

    public int getRight() {
        return x + width;
    }

    public void setRight(int value) {
        width = value - x;
    }

    public int getBottom() {
        return y + height;
    }

    public void setBottom(int value) {
        height = value - y;
    }

    public Point getLocation() {
        return new Point(x, y);
    }

    public Size getSize() {
        return new Size(width, height);
    }

    public boolean hasArea() {
        return getWidth() > 0 && getHeight() > 0;
    }

    public boolean isEmpty() {
        return x == 0 && y == 0 && width == 0 && height == 0;
    }

    public Rectangle Clone() {
        return new Rectangle(x, y, width, height);
    }

    public void CloneTo(Rectangle that) {
        that.x = x;
        that.y = y;
        that.width = width;
        that.height = height;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Rectangle)) {
            return false;
        }
        Rectangle that = (Rectangle) obj;
        return x == that.x && y == that.y && width == that.width && height == that.height;
    }

    @Override
    public int hashCode() {
        return ((x * 31 + y) * 31 + width) * 31 + height;
    }

    @Override
    public String toString() {
        return "{X=" + x + ",Y=" + y + ",Width=" + width + ",Height=" + height + "}";
    }
}
