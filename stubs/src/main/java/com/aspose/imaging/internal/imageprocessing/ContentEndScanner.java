package com.aspose.imaging.internal.imageprocessing;

import com.aspose.imaging.RasterImage;
import com.aspose.imaging.Rectangle;

/**
 * Stand-in for the imaging library's content end scanner, written from AutoCropProcessor: it
 * tracks, across the rectangles it is given, the absolute bottom and right edges (exclusive, as
 * Rectangle.getBottom and getRight) of the pixels that differ from the background; -1 means not
 * found yet.
 */
public class ContentEndScanner extends BoundsProcessor {
    private int bottom = -1;
    private int right = -1;

    public ContentEndScanner(RasterImage image, int backgroundColor) {
        super(image, backgroundColor);
    }

    @Override
    public boolean hasBounds() {
        return bottom != -1 && right != -1;
    }

    public int getBottom() {
        return bottom;
    }

    public int getRight() {
        return right;
    }

    @Override
    public void process(Rectangle rectangle) {
        int[] pixels = image.loadArgb32Pixels(rectangle.Clone());
        int width = rectangle.getWidth();
        int height = rectangle.getHeight();
        int lastRow = -1;
        int lastColumn = -1;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (pixels[x + y * width] != backgroundColor) {
                    lastRow = y;
                    if (x > lastColumn) {
                        lastColumn = x;
                    }
                }
            }
        }
        if (lastRow != -1) {
            bottom = Math.max(bottom, rectangle.getY() + lastRow + 1);
            right = Math.max(right, rectangle.getX() + lastColumn + 1);
        }
    }

    @Override
    public void reset() {
        bottom = right = -1;
    }
}
