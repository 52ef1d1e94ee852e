package com.aspose.imaging;

import com.aspose.imaging.system.IDisposable;

/**
 * Stand-in for the imaging library's DisposableObject, written from the calls in 003_com: dispose
 * runs releaseManagedResources once.
 */
public class DisposableObject implements IDisposable {
    private boolean disposed;

    public final boolean isDisposed() {
        return disposed;
    }

    @Override
    public void dispose() {
        if (!disposed) {
            disposed = true;
            releaseManagedResources();
        }
    }

    protected void releaseManagedResources() {
    }
}
