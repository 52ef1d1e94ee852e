package com.aspose.imaging.internal.layertransform;

import com.aspose.imaging.Rectangle;

/**
 * Stand-in for the imaging library's resized mask, written from the calls in 003_com: a mask
 * (one byte a pixel) resampled to a new size by nearest neighbour.
 */
public class ResizedMask {
    private final int width;
    private final int height;
    private byte[] result;

    public ResizedMask(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void resample(Rectangle sourceBounds, byte[] source) {
        int sourceWidth = sourceBounds.getWidth();
        int sourceHeight = sourceBounds.getHeight();
        result = new byte[width * height];
        for (int y = 0; y < height; y++) {
            int sy = Math.min(sourceHeight - 1, (int) ((y + 0.5) * sourceHeight / height));
            for (int x = 0; x < width; x++) {
                int sx = Math.min(sourceWidth - 1, (int) ((x + 0.5) * sourceWidth / width));
                result[y * width + x] = source[sy * sourceWidth + sx];
            }
        }
    }

    public byte[] getResult() {
        return result;
    }
}
