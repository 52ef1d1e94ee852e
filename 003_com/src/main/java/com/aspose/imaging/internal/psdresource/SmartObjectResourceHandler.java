/*
 * Parses a smart-object resource into a DocumentBase whose concrete type and resource ID are
 * chosen by subclasses through createDescriptor and getResourceId. matches compares the 8-byte
 * header with the signature and getResourceId(). read skips that header relative to the current
 * position and checks a type tag and two version numbers. It then reads a named list of child
 * blocks through readSmartObjectLayers and pads the read to a multiple of four bytes.
 */
package com.aspose.imaging.internal.psdresource;

import com.aspose.imaging.StreamContainer;
import com.aspose.imaging.internal.binary.ByteReader;
import com.aspose.imaging.internal.streams.StreamReader;
import com.aspose.imaging.internal.colordata.ChildBlock;
import com.aspose.imaging.internal.psdblocks.BlockFactory;
import com.aspose.imaging.internal.colordata.ClassIdentifier;
import com.aspose.imaging.internal.colordata.DocumentBase;
import com.aspose.imaging.internal.colordata.ResourceBlock;
import com.aspose.imaging.internal.descriptorblocks.UnknownBlock;
import com.aspose.imaging.internal.strings.StringUtil;
import com.aspose.imaging.internal.layertransform.LayerResource;
import com.aspose.imaging.internal.layertransform.ResourceHandler;
import com.aspose.imaging.system.collections.Generic.List;

public abstract class SmartObjectResourceHandler implements ResourceHandler {
    private final static String versionErrorMessage = "Wrong smart object resource vestion: must be 4";
    private final static String dataTypeErrorMessage = StringUtil.concat(new String[]{"Wrong smart object resource data type: must be ", "soLD"});
    private final static String warpVersionErrorMessage = "Wrong WarpDescriptorVersion in the smart object resource: must be 16";

    /**
     * Reads a Pascal-string name and a class identifier into the one-element out arrays, then a
     * count and that many child blocks. BlockFactory.create is given the underlying stream. When
     * it returns null, the child's identifier and a 4-byte length are read here and kept as an
     * UnknownBlock. A count of zero or less gives an empty array.
     */
    public static ChildBlock[] readSmartObjectLayers(StreamContainer stream, String[] name, ClassIdentifier[] classId) {
        name[0] = StreamReader.readPascalString(stream);
        classId[0] = new ClassIdentifier(StreamReader.readIdentifier(stream));

        byte[] lengthUnicode = StreamReader.readBytes(stream, 4);
        List<ChildBlock> result = new List<ChildBlock>();
        int count = ByteReader.readInt(lengthUnicode, 0);
        for (int i = 0; i < count; ++i) {
            ChildBlock child = BlockFactory.create(stream.getInternalStream());
            if (child == null) {
                ClassIdentifier childId = new ClassIdentifier(StreamReader.readIdentifier(stream));
                byte[] len = StreamReader.readBytes(stream, 4);
                int length = ByteReader.readInt(len, 0);
                child = new UnknownBlock(childId, length);
            }

            result.addItem(child);
        }

        return result.toArray(new ChildBlock[0]);
    }

    @Override
    public final boolean matches(StreamContainer stream, int size) {
        boolean result = false;

        byte[] buffer = new byte[8];
        if (stream.read(buffer) == 8) {
            int signature = ByteReader.readInt(buffer, 0);
            int resourceId = ByteReader.readInt(buffer, 4);
            result = ((signature == 0x3842494D) && (getResourceId() == resourceId));
        }

        return result;
    }

    @Override
    public final LayerResource read(StreamContainer stream, int size) {
        // Origin 1 skips relative to the current position, so read expects the stream at the start
        // of the 8-byte signature and ID.
        stream.seek(8, 1);

        // The declared data size is read but not used
        byte[] sizeBytes = StreamReader.readBytes(stream, 4);
        ByteReader.readUInt(sizeBytes, 0);

        // The alignment at the end is measured from here, just after the length field.
        long startPosition = stream.getPosition();

        DocumentBase descriptor = createDescriptor();

        byte[] preambleBuffer = StreamReader.readBytes(stream, 8);
        {
            byte[] fragment = StreamReader.copyBytes(preambleBuffer, 0, 4);
            // The first 4 bytes must be the soLD tag and the next int must equal 4; each check is
            // given the message to report on mismatch.
            ResourceBlock.validate(fragment, "soLD", dataTypeErrorMessage);
            descriptor.setVersion(ByteReader.readInt(preambleBuffer, 4));
            ResourceBlock.validate(descriptor.getVersion(), 4, versionErrorMessage);
        }

        byte[] buffer = StreamReader.readBytes(stream, 4);
        descriptor.setDescriptorVersion(ByteReader.readInt(buffer, 0));
        // The descriptor version must equal 16.
        ResourceBlock.validate(descriptor.getDescriptorVersion(), 16, warpVersionErrorMessage);

        String[] name = new String[1];
        ClassIdentifier[] classId = new ClassIdentifier[1];

        // The out arrays carry the list's name and class identifier back from the shared reader.
        descriptor.setItems(readSmartObjectLayers(stream, name, classId));

        descriptor.setName(name[0]);
        descriptor.setClassIdentifier(classId[0]);

        // Align to a 4-byte boundary
        if ((stream.getPosition() - startPosition) % 4 != 0) {
            stream.seek(4 - (stream.getPosition() - startPosition) % 4, 1);
        }

        return descriptor;
    }

    public abstract int getResourceId();

    public abstract DocumentBase createDescriptor();
}
