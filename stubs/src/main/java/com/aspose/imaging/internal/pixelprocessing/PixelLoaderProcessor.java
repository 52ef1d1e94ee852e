package com.aspose.imaging.internal.pixelprocessing;

import com.aspose.imaging.IPartialArgb32PixelLoader;
import com.aspose.imaging.IRasterImageArgb32PixelLoader;
import com.aspose.imaging.Rectangle;

/**
 * Stand-in for the imaging library's pixel-copy processor: each rectangle is loaded from the
 * source and handed to the target loader.
 */
public class PixelLoaderProcessor implements IRectangleProcessor {
    private final IRasterImageArgb32PixelLoader source;
    private final IPartialArgb32PixelLoader target;

    public PixelLoaderProcessor(IRasterImageArgb32PixelLoader source, IPartialArgb32PixelLoader target) {
        this.source = source;
        this.target = target;
    }

    @Override
    public void process(Rectangle rectangle) {
        source.loadPartialArgb32Pixels(rectangle, target);
    }
}
