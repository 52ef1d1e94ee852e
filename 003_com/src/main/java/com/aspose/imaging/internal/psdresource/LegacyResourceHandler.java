/*
 * Reads a generic resource into a RawDataBlock, checking its header inside read because matches
 * always returns false. read records the entry position and accepts either of two signature
 * values. On any other signature it rewinds and returns null. Otherwise it reads a resource ID,
 * then a length whose width depends on that ID and the size argument, and keeps the raw body
 * bytes.
 */
package com.aspose.imaging.internal.psdresource;

import com.aspose.imaging.StreamContainer;
import com.aspose.imaging.coreexceptions.imageformats.PsdImageException;
import com.aspose.imaging.internal.binary.ByteReader;
import com.aspose.imaging.internal.streams.StreamReader;
import com.aspose.imaging.internal.colordata.RawDataBlock;
import com.aspose.imaging.internal.layertransform.LayerResource;
import com.aspose.imaging.internal.layertransform.ResourceHandler;

public class LegacyResourceHandler implements ResourceHandler {
    @Override
    public final boolean matches(StreamContainer stream, int size) {
        return false;
    }

    @Override
    public final LayerResource read(StreamContainer stream, int size) {
        long startPosition = stream.getPosition();

        byte[] buffer = StreamReader.readBytes(stream, 4);
        int signature = ByteReader.readInt(buffer, 0);
        if ((signature != 0x3842494D) && (signature != 0x38423634)) {
            // Rewinding leaves the stream where it was on entry, so a null result consumes no
            // bytes.
            stream.seek(startPosition, 0);
            return null;
        }

        buffer = StreamReader.readBytes(stream, 4);
        int resourceId = ByteReader.readInt(buffer, 0);

        RawDataBlock result = new RawDataBlock(signature, resourceId);
        long dataSize;
        // An 8-byte length is read only when the ID counts as extended and size is 2; the same ID
        // with size 1 reads a 4-byte length.
        if (LayerResource.isExtendedVersion(resourceId) && (size == 2)) {
            dataSize = ByteReader.readLong(StreamReader.readBytes(stream, 8), 0);
        } else {
            dataSize = ByteReader.readInt(StreamReader.readBytes(stream, 4), 0);
        }

        // The 8-byte form can exceed int range, so values above Integer.MAX_VALUE, and negative
        // ones, are rejected before the cast below.
        if (dataSize < 0 || dataSize > Integer.MAX_VALUE) {
            throw new PsdImageException("Wrong data size specified for resource.");
        }

        result.setData(StreamReader.readBytes(stream, (int) dataSize));
        return result;
    }
}
