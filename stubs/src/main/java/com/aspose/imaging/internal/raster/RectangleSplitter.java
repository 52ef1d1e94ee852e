package com.aspose.imaging.internal.raster;

import com.aspose.imaging.Rectangle;
import com.aspose.imaging.system.collections.Generic.IGenericEnumerable;
import com.aspose.imaging.system.collections.Generic.List;

/**
 * Stand-in for the imaging library's rectangle splitter, written from DicomMultiPageLoader: the
 * part of the rectangle inside the bounds, cut into bands of whole rows of at most 65,536 pixels.
 */
public final class RectangleSplitter {
    private static final int PART_PIXELS = 1 << 16;

    private RectangleSplitter() {
    }

    public static IGenericEnumerable<Rectangle> split(Rectangle rectangle, Rectangle bounds) {
        List<Rectangle> parts = new List<Rectangle>();
        Rectangle area = Rectangle.intersect(rectangle, bounds);
        if (area.getWidth() > 0 && area.getHeight() > 0) {
            int rows = Math.max(1, PART_PIXELS / area.getWidth());
            for (int top = area.getTop(); top < area.getBottom(); top += rows) {
                parts.addItem(new Rectangle(area.getLeft(), top, area.getWidth(), Math.min(rows, area.getBottom() - top)));
            }
        }
        return parts;
    }
}
