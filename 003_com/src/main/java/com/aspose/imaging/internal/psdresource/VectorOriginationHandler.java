/*
 * Reads a vector-origination resource into a VectorOriginationDescriptor. matches checks the
 * signature and resource ID. read seeks to absolute offset 8, reads the data length, then a layer
 * count and a descriptor version that must be 16. readLayerList fills in the descriptor's name,
 * class identifier and child blocks. Any bytes still left inside the declared length after parsing
 * are read and discarded, so the stream ends at the declared end of the data.
 */
package com.aspose.imaging.internal.psdresource;

import com.aspose.imaging.StreamContainer;
import com.aspose.imaging.coreexceptions.imageformats.PsdImageException;
import com.aspose.imaging.internal.binary.ByteReader;
import com.aspose.imaging.internal.streams.StreamReader;
import com.aspose.imaging.internal.psdblocks.BlockFactory;
import com.aspose.imaging.internal.colordata.ChildBlock;
import com.aspose.imaging.internal.colordata.ClassIdentifier;
import com.aspose.imaging.internal.psdblocks.VectorOriginationDescriptor;
import com.aspose.imaging.internal.layertransform.LayerResource;
import com.aspose.imaging.internal.layertransform.ResourceHandler;
import com.aspose.imaging.system.collections.Generic.List;

public final class VectorOriginationHandler implements ResourceHandler {
    @Override
    public final boolean matches(StreamContainer stream, int size) {
        boolean result = false;

        byte[] tmp = new byte[8];
        if (stream.read(tmp) == 8) {
            int signature = ByteReader.readInt(tmp, 0);
            int resourceId = ByteReader.readInt(tmp, 4);
            result = signature == 0x3842494D && (1987012459 == resourceId);
        }

        return result;
    }

    @Override
    public final LayerResource read(StreamContainer stream, int size) {
        stream.seek(8, 0);
        byte[] sizeBytes = StreamReader.readBytes(stream, 4);
        int dataSize = ByteReader.readInt(sizeBytes, 0);

        // The declared length is measured from here and includes the count and version ints.
        long startPosition = stream.getPosition();

        byte[] countBytes = StreamReader.readBytes(stream, 8);
        int layerCount = ByteReader.readInt(countBytes, 0);
        int descriptorVersion = ByteReader.readInt(countBytes, 4);

        // The version must equal 16; any other value stops parsing before the list is read.
        if (descriptorVersion != 16) {
            throw new PsdImageException("Wrong descriptor version specified for VogkResource.");
        }

        VectorOriginationDescriptor descriptor = new VectorOriginationDescriptor();
        descriptor.setLayerCount(layerCount);

        readLayerList(stream, descriptor);

        // Only a shortfall is skipped; if parsing went past startPosition + dataSize, the stream
        // stays where it is. For example start 12, dataSize 200 and position 180 read 32 more
        // bytes.
        if (startPosition + dataSize > stream.getPosition()) {
            StreamReader.readBytes(stream, (startPosition + dataSize - stream.getPosition()));
        }

        return (LayerResource) ((descriptor instanceof LayerResource) ? descriptor : null);
    }

    /**
     * Reads a Pascal-string name and class identifier, then a count and that many blocks, each
     * created by BlockFactory from the underlying stream and kept in read order. A count of zero
     * or less leaves the item array empty.
     */
    private static void readLayerList(StreamContainer stream, VectorOriginationDescriptor descriptor) {
        descriptor.setNameAndClassId(StreamReader.readPascalString(stream), new ClassIdentifier(StreamReader.readIdentifier(stream)));

        byte[] lengthBuffer = StreamReader.readBytes(stream, 4);
        int count = ByteReader.readInt(lengthBuffer, 0);

        List<ChildBlock> items = new List<ChildBlock>();
        for (int i = 0; i < count; i++) {
            items.addItem(BlockFactory.create(stream.getInternalStream()));
        }

        descriptor.setItems(items.toArray(new ChildBlock[0]));
    }
}
