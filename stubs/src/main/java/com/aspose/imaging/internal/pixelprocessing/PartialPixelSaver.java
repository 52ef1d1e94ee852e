package com.aspose.imaging.internal.pixelprocessing;

import com.aspose.imaging.IPartialArgb32PixelLoader;
import com.aspose.imaging.Rectangle;

/**
 * Stand-in for the imaging library's partial pixel saver: each rectangle of pixels it receives
 * is saved into its target at the same place.
 */
public class PartialPixelSaver implements IPartialArgb32PixelLoader {
    private final IArgb32PixelSaver target;

    public PartialPixelSaver(IArgb32PixelSaver target) {
        this.target = target;
    }

    @Override
    public void process(Rectangle rectangle, int[] pixels) {
        target.saveArgb32Pixels(rectangle, pixels);
    }
}
