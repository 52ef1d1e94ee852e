package com.aspose.imaging.internal.pixels;

import com.aspose.imaging.Rectangle;

/**
 * Stand-in for the imaging library's pixel array helpers, written from the calls in 003_com:
 * row-major ARGB arrays, each described by the rectangle it covers.
 */
public final class PixelArrays {
    private PixelArrays() {
    }

    /** Copies the overlap of the two rectangles from source to target. */
    public static void copy(int[] target, Rectangle targetBounds, int[] source, Rectangle sourceBounds) {
        Rectangle shared = Rectangle.intersect(targetBounds, sourceBounds);
        for (int y = shared.getTop(); y < shared.getBottom(); y++) {
            System.arraycopy(source, (y - sourceBounds.getTop()) * sourceBounds.getWidth() + shared.getLeft() - sourceBounds.getLeft(),
                    target, (y - targetBounds.getTop()) * targetBounds.getWidth() + shared.getLeft() - targetBounds.getLeft(),
                    shared.getWidth());
        }
    }

    /** The pixels of crop, taken from pixels that cover bounds. */
    public static int[] crop(int[] pixels, Rectangle bounds, Rectangle crop) {
        int[] result = new int[crop.getWidth() * crop.getHeight()];
        copy(result, crop, pixels, bounds);
        return result;
    }
}
