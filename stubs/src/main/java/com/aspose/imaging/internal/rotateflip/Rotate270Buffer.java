package com.aspose.imaging.internal.rotateflip;

/**
 * Stand-in for the imaging library's transverse buffer: source pixel (x, y) goes to (width - 1 - y, height - 1 - x) of the result
 * (width x height).
 */
public class Rotate270Buffer extends RotateFlipBuffer {
    public Rotate270Buffer(int width, int height) {
        super(width, height);
    }

    @Override
    protected int indexOf(int x, int y) {
        return (getWidth() - y - 1) + (getHeight() - x - 1) * getWidth();
    }
}
