package com.aspose.imaging.internal.dicomloaders;

import com.aspose.imaging.DisposableObject;
import com.aspose.imaging.internal.lang.Operators;
import com.aspose.imaging.internal.lists.ObjectCollection;
import com.aspose.imaging.system.IDisposable;

import java.util.Iterator;

/**
 * Stores the dicom page resources
 */
class DicomPage extends DisposableObject {
    private long offset;

    private long length;

    private Object data;

    /**
     * Gets or sets the absolute offset of the page data
     */
    public final long getOffset() {
        return this.offset;
    }

    public final void setOffset(long value) {
        this.offset = value;
    }

    /**
     * Gets or sets the length of the page data
     */
    public final long getLength() {
        return this.length;
    }

    public final void setLength(long value) {
        this.length = value;
    }

    /**
     * Gets or sets the loaded interim image instance
     */
    public final Object getData() {
        return this.data;
    }

    public final void setData(Object value) {
        this.data = value;
    }

    /**
     * Releases the data bag
     */
    public final void releaseData() {
        if (this.data == null) {
            return;
        }

        ObjectCollection arrayMaster = Operators.as(
                this.data,
                ObjectCollection.class);
        if (arrayMaster != null) {
            Iterator iterator = arrayMaster.iterator();
            while (iterator.hasNext()) {
                Object item = iterator.next();

                IDisposable disposableSlave = Operators.as(
                        item,
                        IDisposable.class);
                if (disposableSlave != null) {
                    disposableSlave.dispose();
                }
            }
        }

        IDisposable disposable = Operators.as(
                this.data,
                IDisposable.class);
        if (disposable != null) {
            disposable.dispose();
        }
        this.data = null;
    }

    /**
     * Releases unmanaged and optionally managed resources
     */
    @Override
    protected void releaseManagedResources() {
        this.releaseData();
        super.releaseManagedResources();
    }
}
