package com.aspose.imaging.internal.loading;

import com.aspose.imaging.Rectangle;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Stand-in for the imaging library's loading context, written from the DICOM page loaders:
 * loaders that share one context decode one at a time. acquireBounds takes the context for the
 * owner and grants the requested rectangle; release gives it back.
 */
public class LoadingContext {
    private final ReentrantLock lock = new ReentrantLock();

    public Rectangle acquireBounds(int frameId, Rectangle rectangle, Object owner) {
        lock.lock();
        return rectangle.Clone();
    }

    public void release(Object owner) {
        lock.unlock();
    }
}
