package com.aspose.imaging.internal.colordata;

import com.aspose.imaging.StreamContainer;
import com.aspose.imaging.internal.layertransform.LayerResource;

/**
 * Stand-in for the imaging library's PSD resource block that keeps its body as bytes, written
 * from its subclasses in 003_com: by default the body is written after the header and padded
 * with zeros to getDataSize().
 */
public abstract class ResourceBlock extends LayerResource {
    private byte[] data;

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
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

    /** Refuses data whose first bytes are not the given Latin-1 tag. */
    public static void validate(byte[] fragment, String expected, String message) {
        if (!new String(fragment, java.nio.charset.StandardCharsets.ISO_8859_1).equals(expected)) {
            throw new com.aspose.imaging.coreexceptions.imageformats.PsdImageException(message);
        }
    }

    /** Refuses a value other than the expected one. */
    public static void validate(int value, int expected, String message) {
        if (value != expected) {
            throw new com.aspose.imaging.coreexceptions.imageformats.PsdImageException(message);
        }
    }
}
