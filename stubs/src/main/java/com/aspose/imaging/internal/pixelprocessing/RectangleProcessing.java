package com.aspose.imaging.internal.pixelprocessing;

import com.aspose.imaging.RasterImage;
import com.aspose.imaging.Rectangle;

/**
 * Stand-in for the imaging library's partial processing, written from its callers in 003_com: an
 * area is handed to the processor in parts of at most PART_PIXELS pixels, so that no pass loads a
 * large image at once. The parts are full-height strips of columns, left to right (at least one
 * column each): the scanners of imageprocessing take a later part that starts above the found top
 * as one that may raise it, and ImageShiftProcessor moves content up and left, so a part is read
 * before the part to its left is written over it.
 */
public final class RectangleProcessing {
    /** The largest number of pixels in one part. */
    static final int PART_PIXELS = 1 << 16;

    private RectangleProcessing() {
    }

    /** Processes the part of the area that lies on the image. */
    public static void process(Rectangle area, IRectangleProcessor processor, RasterImage image) {
        processArea(Rectangle.intersect(area, image.getBounds()), processor);
    }

    public static void processArea(Rectangle area, IRectangleProcessor processor) {
        int height = area.getHeight();
        if (area.getWidth() <= 0 || height <= 0) {
            return;
        }
        int columns = Math.max(1, PART_PIXELS / height);
        for (int left = area.getLeft(); left < area.getRight(); left += columns) {
            int width = Math.min(columns, area.getRight() - left);
            processor.process(new Rectangle(left, area.getTop(), width, height));
        }
    }
}
