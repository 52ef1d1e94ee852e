package com.aspose.imaging.internal.layertransform;

import com.aspose.imaging.StreamContainer;
import com.aspose.imaging.internal.conversion.BigEndianConverter;

/**
 * Stand-in for the imaging library's channel information of a PSD layer record, written from
 * LayerRecord in 003_com: a channel id and the channel's bytes. It writes the id as 4 big-endian
 * bytes followed by the bytes; getSize() is the length of the bytes alone (LayerRecord counts
 * the 4 id bytes beside it).
 */
public class ChannelInfo {
    private final int id;
    private final byte[] data;

    public ChannelInfo(int id, byte[] data) {
        this.id = id;
        this.data = data;
    }

    public int getId() {
        return id;
    }

    public int getSize() {
        return data.length;
    }

    public void write(StreamContainer stream) {
        stream.write(BigEndianConverter.getBytes(id));
        stream.write(data);
    }
}
