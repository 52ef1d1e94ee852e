package com.aspose.imaging.internal.raster;

import com.aspose.imaging.IPartialArgb32PixelLoader;
import com.aspose.imaging.RasterImage;
import com.aspose.imaging.Rectangle;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for the imaging library's raster decoder, written from DicomMultiPageLoader: an image
 * is attached under a key before decoding, and decode hands the ARGB32 pixels of a rectangle of
 * an attached image to the loader. The stand-in's images hold decoded pixels, so decoding is a
 * pixel read.
 */
public final class RasterDecoder {
    private static final RasterDecoder INSTANCE = new RasterDecoder();

    private final Map<RasterImage, Integer> attached = new WeakHashMap<>();

    private RasterDecoder() {
    }

    public static RasterDecoder getInstance() {
        return INSTANCE;
    }

    public synchronized void attach(RasterImage image, int key) {
        attached.put(image, key);
    }

    public void decode(RasterImage image, Rectangle rectangle, IPartialArgb32PixelLoader loader) {
        synchronized (this) {
            if (!attached.containsKey(image)) {
                throw new IllegalStateException("The image is not attached to the decoder");
            }
        }
        loader.process(rectangle, image.loadArgb32Pixels(rectangle));
    }
}
