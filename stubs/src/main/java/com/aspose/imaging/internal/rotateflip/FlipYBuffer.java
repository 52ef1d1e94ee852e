package com.aspose.imaging.internal.rotateflip;

/**
 * Stand-in for the imaging library's upside-down buffer: source pixel (x, y) goes to (x, height - 1 - y) of the result
 * (width x height).
 */
public class FlipYBuffer extends RotateFlipBuffer {
    public FlipYBuffer(int width, int height) {
        super(width, height);
    }

    @Override
    protected int indexOf(int x, int y) {
        return x + (getHeight() - y - 1) * getWidth();
    }
}
