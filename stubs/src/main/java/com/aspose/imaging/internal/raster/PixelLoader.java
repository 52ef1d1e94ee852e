package com.aspose.imaging.internal.raster;

import com.aspose.imaging.RasterImage;
import com.aspose.imaging.Rectangle;
import com.aspose.imaging.internal.rotateflip.RotateFlipBuffer;

/**
 * Stand-in for the imaging library's pixel loader, written from the calls in 003_com: loads the
 * ARGB pixels of an image area and hands them to a rotate-flip buffer. prepare takes a caching
 * key; this loader keeps no cache.
 */
public final class PixelLoader {
    private static final PixelLoader INSTANCE = new PixelLoader();

    private PixelLoader() {
    }

    public static PixelLoader getInstance() {
        return INSTANCE;
    }

    public void prepare(RasterImage image, int key) {
    }

    public void load(RasterImage image, Rectangle area, RotateFlipBuffer buffer) {
        buffer.savePixels(area, image.loadArgb32Pixels(area));
    }
}
