package com.aspose.imaging.internal.memory;

/**
 * Stand-in for the imaging library's memory allocator, written from SkewDetector: allocates
 * int lists on the heap.
 */
public class Allocator {
    public ClosableIntList allocateIntList(long size) {
        return new ClosableIntList(size);
    }
}
