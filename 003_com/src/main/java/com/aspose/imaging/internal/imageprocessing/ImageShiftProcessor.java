/*
 * Shifts raster pixels by a fixed offset one rectangle at a time and paints the vacated area with
 * a fill color. For each rectangle, process reads its pixels and writes them to a same-sized
 * rectangle moved up by offsetY and left by offsetX. Then fillExposedStrips paints a strip along
 * the bottom and one along the right of the source rectangle. When both offsets are zero the image
 * is left untouched.
 */
package com.aspose.imaging.internal.imageprocessing;

import com.aspose.imaging.RasterImage;
import com.aspose.imaging.Rectangle;
import com.aspose.imaging.internal.pixelprocessing.IRectangleProcessor;
import com.aspose.imaging.internal.pixelprocessing.RectangleProcessing;

public class ImageShiftProcessor  implements IRectangleProcessor {
    private final RasterImage image;
    private final int fillColor;
    private final int offsetY;
    private final int offsetX;

    public ImageShiftProcessor(RasterImage image, int fillColor, int offsetY, int offsetX) {
        this.image = image;
        this.fillColor = fillColor;
        this.offsetY = offsetY;
        this.offsetX = offsetX;
    }

    @Override
    public void process(Rectangle rectangle) {
        if (offsetY == 0 && offsetX == 0) {
            return;
        }
        // Subtracting the offsets moves content up and left for positive values; e.g. a rectangle
        // at (50, 40) with offsetY 10 and offsetX 5 is written at (45, 30).
        int y = rectangle.getY() - offsetY;
        int x = rectangle.getX() - offsetX;
        Rectangle targetRect = new Rectangle(x, y, rectangle.getWidth(), rectangle.getHeight());

        // All pixels of the rectangle are loaded before any are saved, so an overlapping target
        // cannot overwrite pixels still to be read.
        int[] pixels = image.loadArgb32Pixels(rectangle.Clone());
        image.saveArgb32Pixels(targetRect.Clone(), pixels);

        fillExposedStrips(rectangle.Clone());
    }

    private void fillExposedStrips(Rectangle rectangle) {
        // Stays empty unless a bottom strip is filled, which the check before painting the right
        // strip relies on.
        Rectangle horizontalStrip = Rectangle.getEmpty();
        int verticalExposedHeight = rectangle.getHeight();
        // Uses offsetY only when it is positive and it fits.
        // Otherwise the whole height is filled. Example: height 100, offsetY 10 and top 20 fill
        // the bottom 10 rows.
        if (offsetY > 0 && offsetY <= rectangle.getHeight()) {
            verticalExposedHeight = offsetY;
        } else if (offsetY == 0) {
            verticalExposedHeight = 0;
        }

        int horizontalExposedWidth = rectangle.getWidth();
        // Same rule as for rows, applied to offsetX and the width.
        if (offsetX > 0 && offsetX <= rectangle.getWidth()) {
            horizontalExposedWidth = offsetX;
        } else if (offsetX == 0) {
            horizontalExposedWidth = 0;
        }

        SolidColorFiller colorFiller = new SolidColorFiller(image, fillColor);
        if (verticalExposedHeight > 0) {
            horizontalStrip = new Rectangle(rectangle.getX(),
                    rectangle.getBottom() - verticalExposedHeight,
                    rectangle.getWidth(),
                    verticalExposedHeight);

            RectangleProcessing.process(horizontalStrip, colorFiller, image);
        }
        if (horizontalExposedWidth > 0) {
            Rectangle verticalStrip = new Rectangle(rectangle.getRight() - horizontalExposedWidth,
                    rectangle.getY(),
                    horizontalExposedWidth, rectangle.getHeight());
            // When a bottom strip was filled, the right strip is cut to the rows above it so the
            // corner is not painted twice. For example, a 100x50 rectangle at the origin with
            // offsetX 10 and offsetY 5 fills (0, 45, 100, 5), then (90, 0, 10, 45).
            if (!horizontalStrip.isEmpty() && !verticalStrip.equals(horizontalStrip)) {
                int remainingHeight = rectangle.getHeight() - verticalExposedHeight;
                verticalStrip = new Rectangle(rectangle.getRight() - horizontalExposedWidth,
                        rectangle.getY(),
                        horizontalExposedWidth, remainingHeight);
            }

            RectangleProcessing.process(verticalStrip, colorFiller, image);
        }
    }
}
