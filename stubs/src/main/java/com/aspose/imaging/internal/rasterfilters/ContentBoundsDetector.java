package com.aspose.imaging.internal.rasterfilters;

import com.aspose.imaging.RasterImage;
import com.aspose.imaging.Rectangle;
import com.aspose.imaging.internal.pixelprocessing.IRectangleProcessor;

/**
 * Stand-in for the imaging library's content bounds detector, written from the calls in 003_com:
 * over the parts it is handed, it finds the inclusive edges of the pixels that differ from the
 * border colour.
 */
public class ContentBoundsDetector implements IRectangleProcessor {
    private final RasterImage image;
    private final int borderArgb;
    private boolean found;
    private int left = Integer.MAX_VALUE;
    private int top = Integer.MAX_VALUE;
    private int right = Integer.MIN_VALUE;
    private int bottom = Integer.MIN_VALUE;

    public ContentBoundsDetector(RasterImage image, int borderArgb) {
        this.image = image;
        this.borderArgb = borderArgb;
    }

    @Override
    public void process(Rectangle rectangle) {
        int[] pixels = image.loadArgb32Pixels(rectangle);
        int i = 0;
        for (int y = rectangle.getTop(); y < rectangle.getBottom(); y++) {
            for (int x = rectangle.getLeft(); x < rectangle.getRight(); x++) {
                if (pixels[i++] != borderArgb) {
                    found = true;
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
    }

    public boolean isFound() {
        return found;
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public int getRight() {
        return right;
    }

    public int getBottom() {
        return bottom;
    }
}
