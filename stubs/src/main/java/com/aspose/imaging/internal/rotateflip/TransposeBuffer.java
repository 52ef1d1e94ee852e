package com.aspose.imaging.internal.rotateflip;

/**
 * Stand-in for the imaging library's transposing buffer: source pixel (x, y) goes to (y, x) of the result
 * (width x height).
 */
public class TransposeBuffer extends RotateFlipBuffer {
    public TransposeBuffer(int width, int height) {
        super(width, height);
    }

    @Override
    protected int indexOf(int x, int y) {
        return y + x * getWidth();
    }
}
