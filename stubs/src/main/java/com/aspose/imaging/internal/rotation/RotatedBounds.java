package com.aspose.imaging.internal.rotation;

import com.aspose.imaging.Rectangle;

/**
 * Stand-in for the imaging library's rotated bounds, written from the calls in 003_com: a
 * rectangle turned by a rotate-flip mode about an origin point (the mapping of
 * {@link RotateFlipOffsets}); the result is the bounding rectangle of the turned corners.
 */
public class RotatedBounds {
    private final int originX;
    private final int originY;
    private Rectangle rectangle = new Rectangle();

    public RotatedBounds(int originX, int originY) {
        this.originX = originX;
        this.originY = originY;
    }

    public Rectangle getRectangle() {
        return rectangle;
    }

    public void setRectangle(Rectangle value) {
        rectangle = value.Clone();
    }

    public void applyRotateFlip(int rotationMode) {
        double[] a = RotateFlipOffsets.map(rectangle.getLeft() - originX, rectangle.getTop() - originY, rotationMode);
        double[] b = RotateFlipOffsets.map(rectangle.getRight() - originX, rectangle.getBottom() - originY, rotationMode);
        int left = (int) Math.min(a[0], b[0]);
        int top = (int) Math.min(a[1], b[1]);
        int right = (int) Math.max(a[0], b[0]);
        int bottom = (int) Math.max(a[1], b[1]);
        rectangle = new Rectangle(originX + left, originY + top, right - left, bottom - top);
    }
}
