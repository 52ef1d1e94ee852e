package com.aspose.imaging.internal.rotateflip;

/**
 * Stand-in for the imaging library's half-turn buffer: source pixel (x, y) goes to (width - 1 - x, height - 1 - y) of the result
 * (width x height).
 */
public class FlipXYBuffer extends RotateFlipBuffer {
    public FlipXYBuffer(int width, int height) {
        super(width, height);
    }

    @Override
    protected int indexOf(int x, int y) {
        return (getWidth() - x - 1) + (getHeight() - y - 1) * getWidth();
    }
}
