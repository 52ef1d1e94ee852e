package com.aspose.imaging.internal.rotateflip;

/**
 * Stand-in for the imaging library's clockwise quarter-turn buffer: source pixel (x, y) goes to (width - 1 - y, x) of the result
 * (width x height).
 */
public class TransposeFlipBuffer extends RotateFlipBuffer {
    public TransposeFlipBuffer(int width, int height) {
        super(width, height);
    }

    @Override
    protected int indexOf(int x, int y) {
        return (getWidth() - y - 1) + x * getWidth();
    }
}
