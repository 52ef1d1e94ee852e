package com.aspose.imaging.internal.rotateflip;

/**
 * Stand-in for the imaging library's anticlockwise quarter-turn buffer: source pixel (x, y) goes to (y, height - 1 - x) of the result
 * (width x height).
 */
public class Rotate90Buffer extends RotateFlipBuffer {
    public Rotate90Buffer(int width, int height) {
        super(width, height);
    }

    @Override
    protected int indexOf(int x, int y) {
        return y + (getHeight() - x - 1) * getWidth();
    }
}
