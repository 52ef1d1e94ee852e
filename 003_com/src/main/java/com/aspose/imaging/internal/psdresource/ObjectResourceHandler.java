/*
 * Recognizes one resource kind by its 8-byte header and wraps its body bytes in an
 * ImageResourceBlock. matches consumes 8 bytes from the current position and compares the first
 * int with the signature constant and the second with this handler's ID. read instead seeks to
 * offset 8 from the stream start, reads a 4-byte length and then the body.
 */
package com.aspose.imaging.internal.psdresource;

import com.aspose.imaging.StreamContainer;
import com.aspose.imaging.coreexceptions.imageformats.PsdImageException;
import com.aspose.imaging.internal.binary.ByteReader;
import com.aspose.imaging.internal.streams.StreamReader;
import com.aspose.imaging.internal.colordata.ImageResourceBlock;
import com.aspose.imaging.internal.layertransform.LayerResource;
import com.aspose.imaging.internal.layertransform.ResourceHandler;

public class ObjectResourceHandler implements ResourceHandler {
    @Override
    public final boolean matches(StreamContainer stream, int size) {
        boolean result = false;

        byte[] tmp = new byte[8];
        if (stream.read(tmp) == 8) {
            int signature = ByteReader.readInt(tmp, 0);
            int resourceId = ByteReader.readInt(tmp, 4);
            result = signature == 0x3842494D && (1986884459 == resourceId);
        }

        return result;
    }

    @Override
    public final LayerResource read(StreamContainer stream, int size) {
        // Origin 0 positions from the stream start, just past the signature and ID, at the length
        // field.
        stream.seek(8, 0);
        byte[] sizeBytes = StreamReader.readBytes(stream, 4);
        int dataSize = ByteReader.readInt(sizeBytes, 0);
        // Negative lengths are rejected before any body bytes are read.
        if (dataSize < 0) {
            throw new PsdImageException("Wrong data size specified for resource.");
        }
        byte[] data = StreamReader.readBytes(stream, dataSize);

        ImageResourceBlock block = new ImageResourceBlock(data);
        return (LayerResource) ((block instanceof LayerResource) ? block : null);
    }
}
