package com.aspose.imaging.internal.imageprocessing;

import com.aspose.imaging.RasterImage;
import com.aspose.imaging.Rectangle;

/**
 * Tracks the smallest absolute top and left of non-background pixels across rectangles; -1 means
 * not found yet.
 */
public class ContentBoundsScanner extends BoundsProcessor{

    private int top = -1;
    private int left = -1;

    public ContentBoundsScanner(RasterImage image, int backgroundColor) {
        super(image, backgroundColor);
    }

    @Override
    public boolean hasBounds() {
        return top != -1 && left != -1;
    }

    public int getTop() {
        return top;
    }

    public int getLeft() {
        return left;
    }

    @Override
    public void process(Rectangle rectangle) {
        // A rectangle starting at or beyond both found bounds cannot lower them.
        if (hasBounds() && rectangle.getX() >= left && rectangle.getY() >= top) {
            /*
             Current rectangle is below the early found bounds - no need to scan it.
            */
            return;
        }
        
        int[] pixels = image.loadArgb32Pixels(rectangle.Clone());
        int rowWidth = rectangle.getWidth();
        int rectHeight = rectangle.getHeight();

        int rectangleTop = -1;
        int rectangleLeft = -1;

        if (!hasBounds() || rectangle.getY() < top || rectangle.getX() < left) {
            /*
             We do not have any saved bounds or current rectangle has higher
             or more left position than the saved bounds - scan for the first pixel.*/

            if (hasBounds() && rectangle.getY() < top && rectangle.getX() >= left && rectangle.getBottom() > top) {
                /*
                 Crop the given rectangle by the found saved bounds for speed
                 reasons as a rectangle right of the saved left can only raise
                 the top - skipping other bottom rows*/
                rectHeight -= rectangle.getBottom() - top;
            }

            // The first non-background pixel in row order gives the top. Its x is only a
            // provisional left.
            for (int y = 0; y < rectHeight; y++) {
                for (int x = 0; x < rowWidth; x++) {
                    if (pixels[x + y * rowWidth] != backgroundColor) {
                        rectangleTop = y;
                        rectangleLeft = x;
                        break;
                    }
                }

                if (rectangleTop != -1 || rectangleLeft != -1) {
                    break;
                }
            }
        }

        // Top and left are set together, so only both or neither can be -1.
        if ((rectangleLeft == -1 || rectangleTop == -1) && rectangleTop != rectangleLeft) {
           /*
           Result is not valid, algorithm can be corrected.
            */
            throw new com.aspose.imaging.internal.Exceptions.ArithmeticException(
                    "Result is not valid, algorithm must be corrected");
        }

        // If top is not near - check the left bounds
        int rHeight = rectangle.getHeight();
        // The left search needs rows below the first hit. Content on the last row keeps the
        // provisional left.
        if (rectangleLeft != -1 && rectangleTop < rHeight - 1) {
            if (!hasBounds() || rectangle.getX() < left) {
                /*
                If left is not found yet or current rectangle has
                left position lower than the found left bound
                */
                int absLeft = rectangleLeft + rectangle.getX();
                if (hasBounds() && absLeft > left) {
                    /*
                    Reduce the rectangle width by the already found left
                     bound and the current rectangle's absolute position
                    */
                    rectangleLeft -= absLeft - left;
                }

                /*
                    Scan the rectangle until it reaches the current left bound
                 */
                boolean continueScan = false;
                // Rows above rectangleTop are already known to be background. Columns left of the
                // provisional left are scanned downward from rectangleTop, and the first hit
                // becomes the left.
                for (int x = 0; x < rectangleLeft; x++) {
                    for (int y = rectangleTop; y < rHeight; y++) {
                        if (pixels[x + y * rowWidth] != backgroundColor) {
                            rectangleLeft = x;
                            continueScan = true;
                            break;
                        }
                    }

                    if (continueScan) {
                        break;
                    }
                }
            }
        }

        // Converted to absolute coordinates; only a smaller value replaces a saved bound.
        if (rectangleLeft >= 0 && rectangleTop >= 0) {
            // Get the absolute Top\Left coordinates for the found rectangle
            int absTop = rectangleTop + rectangle.getY();
            if (top == -1 || top > absTop) {
                top = absTop;
            }

            int absLeft = rectangleLeft + rectangle.getX();
            if (left == -1 || left > absLeft) {
                left = absLeft;
            }
        }
    }

    @Override
    public void reset() {
        // Back to "not found" so the scanner can be reused.
        top = left = -1;
    }
}
