/*
 * Recognizes and parses a layer resource that carries a named color descriptor. matches checks an
 * eight-byte signature and resource id at the stream's current position. read then seeks to
 * absolute offset 8, so the stream must start at the resource. It reads a size and a descriptor
 * version, fills a ColorDescriptor through readClrEntries, and leaves the stream just past the
 * declared data.
 */
package com.aspose.imaging.internal.psdresource;

import com.aspose.imaging.StreamContainer;
import com.aspose.imaging.coreexceptions.imageformats.PsdImageException;
import com.aspose.imaging.internal.binary.ByteReader;
import com.aspose.imaging.internal.streams.StreamReader;
import com.aspose.imaging.internal.colorconversion.ColorDataConverter;
import com.aspose.imaging.internal.psdblocks.BlockFactory;
import com.aspose.imaging.internal.colordata.ChildBlock;
import com.aspose.imaging.internal.colordata.ClassIdentifier;
import com.aspose.imaging.internal.colordata.ColorDescriptor;
import com.aspose.imaging.internal.descriptorblocks.DescriptorBlock;
import com.aspose.imaging.internal.layertransform.LayerResource;
import com.aspose.imaging.internal.layertransform.ResourceHandler;
import com.aspose.imaging.internal.tags.FourCC;

public class SoCoResourceHandler implements ResourceHandler {

    public final static FourCC clrTag = new FourCC("Clr ");

    /**
     * Reads a Pascal-string name, a class identifier and a four-byte child count, then parses that
     * many child blocks from the underlying stream. Only children whose class name equals clrTag
     * set the color, so when several match the last one wins. A zero or negative count reads no
     * children.
     */
    private static void readClrEntries(StreamContainer stream, ColorDescriptor result) {
        String name = StreamReader.readPascalString(stream);
        ClassIdentifier font = new ClassIdentifier(StreamReader.readIdentifier(stream));
        result.setNameAndFont(name, font);

        byte[] len = StreamReader.readBytes(stream, 4);
        int count = ByteReader.readInt(len, 0);
        for (int i = 0; i < count; ++i) {
            ChildBlock child = BlockFactory.create(stream.getInternalStream());

            if (child != null && clrTag.compareTo(child.getClassIdentifier().getName()) == 0) {
                result.setColor(ColorDataConverter.convert((DescriptorBlock) child));
            }
        }
    }

    @Override
    public final boolean matches(StreamContainer stream, int size) {
        boolean result = false;

        byte[] tmp = new byte[8];
        if (stream.read(tmp) == 8) {
            int signature = ByteReader.readInt(tmp, 0);
            int resourceId = ByteReader.readInt(tmp, 4);
            // Both the signature and the resource id must match, and a read of fewer than eight
            // bytes returns false without throwing.
            result = signature == 0x3842494D && (1399800687 == resourceId);
        }

        return result;
    }

    @Override
    public final LayerResource read(StreamContainer stream, int offset) {
        int preambleSize = 8;
        stream.seek(preambleSize, 0);

        byte[] info = StreamReader.readBytes(stream, 8);

        int dataSize = ByteReader.readInt(info, 0);
        int descriptorVersion = ByteReader.readInt(info, 4);
        if (descriptorVersion != 16) {
            throw new PsdImageException("Wrong descriptor version specified for SoCoResource");
        }

        ColorDescriptor result = new ColorDescriptor();
        readClrEntries(stream, result);

        // Skips to the end of the data however much readClrEntries consumed. The size is counted
        // from after its own four-byte field, so with dataSize 100 the stream ends at offset 112.
        stream.seek(preambleSize + 4 + dataSize, 0);

        return (LayerResource) ((result instanceof LayerResource) ? result : null);
    }
}
