package com.aspose.imaging.internal.psdblocks;

import com.aspose.imaging.StreamContainer;
import com.aspose.imaging.internal.layertransform.LayerResource;

/**
 * Stand-in for the imaging library's PSD "vsms" resource block (the key OtherResourceHandler
 * matches), written from its caller in 003_com: the data is kept as read and written back after
 * the header.
 */
public class OtherResourceBlock extends LayerResource {
    public static final int TYPE_ID = 1987276147;

    private final byte[] data;

    public OtherResourceBlock(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public int getTypeId() {
        return TYPE_ID;
    }

    @Override
    public int getDataSize() {
        return data.length;
    }

    @Override
    public void write(StreamContainer stream, int type) {
        writeHeader(stream);
        stream.write(data);
    }
}
