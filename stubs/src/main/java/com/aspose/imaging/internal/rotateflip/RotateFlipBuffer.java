package com.aspose.imaging.internal.rotateflip;

import com.aspose.imaging.Rectangle;
import com.aspose.imaging.system.IDisposable;

/**
 * Stand-in for the imaging library's rotate-flip buffer, written from the calls in 003_com: the
 * ARGB pixels of the turned image (width x height, row by row). Source pixels handed in by
 * rectangle go straight to their turned places; each subclass gives the place of a source pixel.
 */
public abstract class RotateFlipBuffer implements IDisposable {
    private final int width;
    private final int height;
    private int[] pixels;

    protected RotateFlipBuffer(int width, int height) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** The index in the turned pixels of the source pixel (x, y). */
    protected abstract int indexOf(int x, int y);

    /** Takes source pixels of the rectangle (row by row). */
    public void savePixels(Rectangle source, int[] argb) {
        int i = 0;
        for (int y = source.getTop(); y < source.getBottom(); y++) {
            for (int x = source.getLeft(); x < source.getRight(); x++) {
                pixels[indexOf(x, y)] = argb[i++];
            }
        }
    }

    /** The turned pixels of a rectangle of the result (row by row). */
    public int[] loadPixels(Rectangle target) {
        int[] result = new int[target.getWidth() * target.getHeight()];
        int i = 0;
        for (int y = target.getTop(); y < target.getBottom(); y++) {
            System.arraycopy(pixels, y * width + target.getLeft(), result, i, target.getWidth());
            i += target.getWidth();
        }
        return result;
    }

    @Override
    public void dispose() {
        pixels = new int[0];
    }
}
