package com.aspose.imaging.internal.raster;

import com.aspose.imaging.Rectangle;

/**
 * Stand-in for the imaging library's pixel span: a rectangle of an image and its ARGB32 pixels,
 * row by row (null when the pixels were not asked for).
 */
public class PixelSpan {
    private final Rectangle rectangle;
    private final int[] pixels;

    public PixelSpan(Rectangle rectangle, int[] pixels) {
        this.rectangle = rectangle;
        this.pixels = pixels;
    }

    public Rectangle getRectangle() {
        return rectangle;
    }

    public int[] getPixels() {
        return pixels;
    }
}
