package com.aspose.imaging.internal.pixelloading;

import com.aspose.imaging.IPartialArgb32PixelLoader;
import com.aspose.imaging.Rectangle;

/**
 * Stand-in for the imaging library's indexed pixel loader, written from DicomMultiPageLoader: a
 * pixel loader for a run of frames whose ids start at firstFrameId; getFrameId(n) is the id of
 * its n-th frame, counting from 1. Pixels are handed on to the target.
 */
public class IndexedPixelLoader implements IPartialArgb32PixelLoader {
    private final long firstFrameId;
    private final IPartialArgb32PixelLoader target;

    public IndexedPixelLoader(long firstFrameId, IPartialArgb32PixelLoader target) {
        this.firstFrameId = firstFrameId;
        this.target = target;
    }

    public long getFrameId(long frameNumber) {
        return firstFrameId + frameNumber - 1;
    }

    @Override
    public void process(Rectangle rectangle, int[] pixels) {
        target.process(rectangle, pixels);
    }
}
