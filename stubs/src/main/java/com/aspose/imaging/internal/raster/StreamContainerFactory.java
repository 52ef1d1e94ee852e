package com.aspose.imaging.internal.raster;

import com.aspose.imaging.StreamContainer;
import com.aspose.imaging.system.io.MemoryStream;

/**
 * Stand-in for the imaging library's container factory: a container over memory for the given
 * number of bytes.
 */
public final class StreamContainerFactory {
    private StreamContainerFactory() {
    }

    public static StreamContainer create(long length) {
        if (length < 0 || length > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("Cannot hold " + length + " bytes in memory");
        }
        return new StreamContainer(new MemoryStream(), true);
    }
}
