/*
 * Parses a warp resource into a WarpDescriptor. matches checks the 8-byte signature and ID. read
 * skips 12 bytes relative to the current position and reads a 56-byte header holding a mode flag,
 * a six-double transform, a flag and a version. Two named lists of child blocks follow, separated
 * by a 6-byte depth and resolution block, then a 16-byte trailer of four ints, and the read is
 * padded to a multiple of four. readItems reads both lists and returns each list's name and class
 * identifier through one-element arrays.
 */
package com.aspose.imaging.internal.psdresource;

import com.aspose.imaging.StreamContainer;
import com.aspose.imaging.internal.binary.ByteReader;
import com.aspose.imaging.internal.streams.StreamReader;
import com.aspose.imaging.internal.psdblocks.BlockFactory;
import com.aspose.imaging.internal.colordata.ChildBlock;
import com.aspose.imaging.internal.colordata.ClassIdentifier;
import com.aspose.imaging.internal.colordata.WarpDescriptor;
import com.aspose.imaging.internal.descriptorblocks.UnknownBlock;
import com.aspose.imaging.internal.encoding.TextEncoding;
import com.aspose.imaging.internal.layertransform.LayerResource;
import com.aspose.imaging.internal.layertransform.ResourceHandler;
import com.aspose.imaging.system.collections.Generic.List;

public class WarpResourceHandler implements ResourceHandler {
    /**
     * Sizes of the fixed blocks: warpHeaderSize matches the literal 56 read below, cornerDataSize
     * is a short plus an int, and trailerSize is four ints.
     */
    public final static int warpHeaderSize = 56;
    public final static int cornerDataSize = 6;
    public final static int trailerSize = 16;


    /**
     * Reads a Pascal-string name and class identifier into the out arrays, then a count and that
     * many child blocks. When BlockFactory returns null, the child's identifier and a 4-byte
     * length are read here and kept as an UnknownBlock. A count of zero or less gives an empty
     * array.
     */
    private static ChildBlock[] readItems(StreamContainer stream, String[] name, ClassIdentifier[] classId) {
        name[0] = StreamReader.readPascalString(stream);
        classId[0] = new ClassIdentifier(StreamReader.readIdentifier(stream));

        byte[] lengthUnicode = StreamReader.readBytes(stream, 4);
        List<ChildBlock> result = new List<ChildBlock>();
        int count = ByteReader.readInt(lengthUnicode, 0);
        for (int i = 0; i < count; ++i) {
            ChildBlock child = BlockFactory.create(stream.getInternalStream());
            if (child == null) {
                ClassIdentifier childId = new ClassIdentifier(StreamReader.readIdentifier(stream));
                byte[] buf = StreamReader.readBytes(stream, 4);
                int bufLength = ByteReader.readInt(buf, 0);
                {
                    TextEncoding.forName("Windows-1251").getString(buf);
                }
                child = new UnknownBlock(childId, bufLength);
            }

            result.addItem(child);
        }

        return result.toArray(new ChildBlock[0]);
    }

    @Override
    public boolean matches(StreamContainer stream, int size) {
        boolean result = false;

        byte[] buffer = new byte[8];
        if (stream.read(buffer) == 8) {
            int signature = ByteReader.readInt(buffer, 0);
            int resourceId = ByteReader.readInt(buffer, 4);
            result = ((signature == 0x3842494D) && (1417237352 == resourceId));
        }

        return result;
    }

    @Override
    public LayerResource read(StreamContainer stream, int size) {
        // Relative skip over the 8-byte signature and ID and the 4-byte length, so read expects
        // the stream at the header start; the length itself is not read.
        stream.seek(12, 1);
        // The alignment at the end is measured from here.
        long startPosition = stream.getPosition();

        WarpDescriptor descriptor = new WarpDescriptor(new ClassIdentifier(0), new ClassIdentifier(0));

        byte[] headerBuffer = StreamReader.readBytes(stream, 56);

        descriptor.setModeFlag(ByteReader.readShort(headerBuffer, 0));

        double[] transformMatrix = new double[6];
        {
            for (int i = 0; i < transformMatrix.length; ++i) {
                double val = ByteReader.readDouble(headerBuffer, 2 + (i * 8));
                transformMatrix[i] = val;
            }
        }

        descriptor.setTransformMatrix(transformMatrix);

        descriptor.setFlagValue(ByteReader.readShort(headerBuffer, 50));

        // Bytes 52 to 55 hold the version and complete the 56-byte header: 2 + 6 × 8 + 2 + 4.
        descriptor.setVersion(ByteReader.readInt(headerBuffer, 52));
        String[] name = new String[1];
        ClassIdentifier[] classId = new ClassIdentifier[1];
        // The first list is stored as pathsB and the second as pathsA. The same name and classId
        // arrays are reused by both calls, so their values must be copied out right after each
        // call, before the next one overwrites them.
        descriptor.setPathsB(readItems(stream, name, classId));

        descriptor.setPrimaryLabel(name[0]);
        descriptor.setClassId(classId[0]);

        byte[] itemBuffer = StreamReader.readBytes(stream, cornerDataSize);

        descriptor.setDepth(ByteReader.readShort(itemBuffer, 0));

        descriptor.setResolution(ByteReader.readInt(itemBuffer, 2));

        descriptor.setPathsA(readItems(stream, name, classId));

        descriptor.setSecondaryLabel(name[0]);
        descriptor.setWarpClassId(classId[0]);

        // The four trailer ints are read in order into ExtentO, ExtentN, ExtentM and ExtentL.
        byte[] trailerBuffer = StreamReader.readBytes(stream, trailerSize);
        descriptor.setExtentO(ByteReader.readInt(trailerBuffer, 0));
        descriptor.setExtentN(ByteReader.readInt(trailerBuffer, 4));
        descriptor.setExtentM(ByteReader.readInt(trailerBuffer, 8));
        descriptor.setExtentL(ByteReader.readInt(trailerBuffer, 12));

        // Align to a 4-byte boundary
        if ((stream.getPosition() - startPosition) % 4 != 0) {
            stream.seek(4 - (stream.getPosition() - startPosition) % 4, 1);
        }

        return (LayerResource) ((descriptor instanceof LayerResource) ? descriptor : null);
    }
}
