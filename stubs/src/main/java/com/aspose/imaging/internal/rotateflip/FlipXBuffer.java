package com.aspose.imaging.internal.rotateflip;

/**
 * Stand-in for the imaging library's mirroring buffer: source pixel (x, y) goes to (width - 1 - x, y) of the result
 * (width x height).
 */
public class FlipXBuffer extends RotateFlipBuffer {
    public FlipXBuffer(int width, int height) {
        super(width, height);
    }

    @Override
    protected int indexOf(int x, int y) {
        return (getWidth() - x - 1) + y * getWidth();
    }
}
