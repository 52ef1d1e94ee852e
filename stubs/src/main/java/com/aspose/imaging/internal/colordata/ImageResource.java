package com.aspose.imaging.internal.colordata;

import com.aspose.imaging.StreamContainer;
import com.aspose.imaging.internal.layertransform.LayerResource;

/**
 * Stand-in for the imaging library's PSD image resource (an adjustment resource with a byte
 * body), written from its subclasses in 003_com. The key is the class id unless a subclass
 * gives a type id; by default the body is written after the header and padded with zeros to
 * getDataSize().
 */
public abstract class ImageResource extends LayerResource {
    private byte[] data;

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public byte[] getRawData() {
        return data;
    }

    public void setRawData(byte[] data) {
        this.data = data;
    }

    public int getClassId() {
        return 0;
    }

    @Override
    public int getTypeId() {
        return getClassId();
    }

    @Override
    public void write(StreamContainer stream, int type) {
        writeHeader(stream);
        int length = 0;
        if (data != null) {
            stream.write(data);
            length = data.length;
        }
        if (getDataSize() > length) {
            stream.write(new byte[getDataSize() - length]);
        }
    }
}
