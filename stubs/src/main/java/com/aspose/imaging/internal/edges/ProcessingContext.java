package com.aspose.imaging.internal.edges;

import com.aspose.imaging.internal.memory.Allocator;

/**
 * Stand-in for the imaging library's processing context, written from SkewDetector: it gives the
 * allocator a processor takes its buffers from.
 */
public class ProcessingContext {
    private final Allocator allocator = new Allocator();

    public Allocator getAllocator() {
        return allocator;
    }
}
