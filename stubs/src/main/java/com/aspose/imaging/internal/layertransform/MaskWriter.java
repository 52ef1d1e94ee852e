package com.aspose.imaging.internal.layertransform;

import com.aspose.imaging.Rectangle;

/**
 * Stand-in for the imaging library's mask writer, written from the calls in 003_com: writes a
 * mask (one byte a pixel over its bounds) over the part of a target mask where the two overlap.
 */
public class MaskWriter {
    private final byte[] mask;
    private final Rectangle maskBounds;

    public MaskWriter(byte[] mask, Rectangle maskBounds) {
        this.mask = mask;
        this.maskBounds = maskBounds;
    }

    public void writeTo(Rectangle targetBounds, byte[] target) {
        Rectangle shared = Rectangle.intersect(targetBounds, maskBounds);
        for (int y = shared.getTop(); y < shared.getBottom(); y++) {
            System.arraycopy(mask, (y - maskBounds.getTop()) * maskBounds.getWidth() + shared.getLeft() - maskBounds.getLeft(),
                    target, (y - targetBounds.getTop()) * targetBounds.getWidth() + shared.getLeft() - targetBounds.getLeft(),
                    shared.getWidth());
        }
    }
}
