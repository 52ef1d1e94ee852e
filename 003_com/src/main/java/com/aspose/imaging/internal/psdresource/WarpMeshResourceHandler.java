/*
 * Recognizes and parses a layer resource holding a shape description with a transform matrix, info
 * records, control points, glyph indices and a trailing variable block. matches compares an
 * eight-byte signature and resource id at the current position. read consumes a twelve-byte prefix
 * whose last int is the section size. It then walks fixed-size blocks and count-prefixed arrays in
 * strict order, each read advancing the shared stream. Whatever bytes remain in the section become
 * the payload.
 */
package com.aspose.imaging.internal.psdresource;

import com.aspose.imaging.StreamContainer;
import com.aspose.imaging.coreexceptions.imageformats.PsdImageException;
import com.aspose.imaging.internal.binary.ByteReader;
import com.aspose.imaging.internal.streams.StreamReader;
import com.aspose.imaging.internal.colordata.ControlPoint;
import com.aspose.imaging.internal.colordata.GlyphIndex;
import com.aspose.imaging.internal.colordata.ShapeDescriptor;
import com.aspose.imaging.internal.colordata.ShapeInfoRecord;
import com.aspose.imaging.internal.layertransform.LayerResource;
import com.aspose.imaging.internal.layertransform.ResourceHandler;

import java.nio.charset.StandardCharsets;

public class WarpMeshResourceHandler implements ResourceHandler {
    /**
     * Byte sizes of the fixed blocks that read takes in order. The 54-byte header holds a short at
     * 0, six doubles at 2 to 49, a short flag at 50 and the info count at 52.
     */
    public final static int headerSize = 54;
    public final static int itemSize = 6;
    public final static int descriptorItemSize = 10;
    public final static int subpathSize = 26;
    public final static int infoSize = 28;
    public final static int prefixSize = 12;
    public final static int trailerItemSize = 11;

    @Override
    public boolean matches(StreamContainer stream, int size) {
        boolean result = false;

        byte[] buffer = new byte[8];
        if (stream.read(buffer) == 8) {
            int signature = ByteReader.readInt(buffer, 0);
            int resourceId = ByteReader.readInt(buffer, 4);
            // Both values must match, and a read of fewer than eight bytes returns false without
            // throwing.
            result = ((signature == 0x3842494D) && (1954108264 == resourceId));
        }

        return result;
    }

    @Override
    public LayerResource read(StreamContainer stream, int size) {
        ShapeDescriptor result = null;
        {
            byte[] buffer = StreamReader.readBytes(stream, prefixSize);
            int sectionSize = ByteReader.readInt(buffer, 8);
            // The section size is measured from here, right after the prefix, and is used at the
            // end to size the remaining bytes.
            long startPosition = stream.getPosition();

            // Read header
            result = new ShapeDescriptor();

            byte[] data = StreamReader.readBytes(stream, headerSize);
            result.setFlagA(ByteReader.readShort(data, 0));

            double[] transformMatrix = new double[6];
            {
                for (int i = 0; i < transformMatrix.length; ++i) {
                    double val = ByteReader.readDouble(data, 2 + (i * 8));
                    transformMatrix[i] = val;
                }
            }

            result.setTransformMatrix(transformMatrix);

            // Read flags
            result.setFlagB(ByteReader.readShort(data, 50));

            // Read info records
            short imageInfoCount = ByteReader.readShort(data, 52);
            // Counts are read as signed shorts, so values above 32767 come back negative and are
            // rejected here before an array of that size is allocated.
            if (imageInfoCount < 0) {
                throw new PsdImageException("Wrong image info count specified for warp mesh resource.");
            }
            ShapeInfoRecord[] infoRecords = new ShapeInfoRecord[imageInfoCount];
            for (int i = 0; i < imageInfoCount; i++) {
                // Each record has variable length: a six-byte version and type code, then three
                // Pascal strings, then a ten-byte block with flags and two extents.
                byte[] tmp = StreamReader.readBytes(stream, itemSize);

                ShapeInfoRecord record = new ShapeInfoRecord();
                record.setVersion(ByteReader.readShort(tmp, 0));
                record.setTypeCode(ByteReader.readInt(tmp, 2));
                record.setPrimaryName(readPascalString(stream));
                record.setSecondaryName(readPascalString(stream));
                record.setTertiaryName(readPascalString(stream));

                byte[] descriptor = StreamReader.readBytes(stream, descriptorItemSize);
                record.setFlags(ByteReader.readShort(descriptor, 0));
                record.setExtentA(ByteReader.readInt(descriptor, 2));
                record.setExtentB(ByteReader.readInt(descriptor, 6));

                infoRecords[i] = record;
            }

            result.setInfoRecords(infoRecords);

            // Read control points
            int subpathCount = ByteReader.readShort(StreamReader.readBytes(stream, 2), 0);
            if (subpathCount < 0) {
                throw new PsdImageException("Wrong control point count specified for warp mesh resource.");
            }
            ControlPoint[] controlPoints = new ControlPoint[subpathCount];
            for (int i = 0; i < subpathCount; i++) {
                ControlPoint pb = new ControlPoint();
                byte[] point = StreamReader.readBytes(stream, subpathSize);
                // Each 26-byte point holds the kind at 0, the selector at 2, five ints at 4 to 23,
                // and the linked and smooth bytes at 24 and 25. Any nonzero byte counts as true.
                pb.setKind((short) ByteReader.readUShort(point, 0));
                pb.setSelector(ByteReader.readShort(point, 2));
                pb.setCoordA(ByteReader.readInt(point, 4));
                pb.setCoordB(ByteReader.readInt(point, 8));
                pb.setCoordC(ByteReader.readInt(point, 12));
                pb.setCoordD(ByteReader.readInt(point, 16));
                pb.setCoordE(ByteReader.readInt(point, 20));
                pb.setLinked((point[24] & 0xFF) > 0);
                pb.setSmooth((point[point.length - 1] & 0xFF) > 0);

                controlPoints[i] = pb;
            }

            result.setControlPoints(controlPoints);

            byte[] trailer = StreamReader.readBytes(stream, infoSize);
            result.setExtraCount(ByteReader.readShort(trailer, 0));
            result.setBoundsA(ByteReader.readInt(trailer, 2));
            result.setBoundsB(ByteReader.readInt(trailer, 6));
            result.setBoundsC(ByteReader.readInt(trailer, 10));
            result.setBoundsD(ByteReader.readInt(trailer, 14));
            result.setBoundsE(ByteReader.readInt(trailer, 18));
            result.setBoundsF(ByteReader.readInt(trailer, 22));
            short encodingCount = ByteReader.readShort(trailer, 26);
            if (encodingCount < 0) {
                throw new PsdImageException("Wrong glyph index count specified for warp mesh resource.");
            }

            // Four bytes between the trailer and the glyph entries are consumed without being
            // stored.
            StreamReader.readBytes(stream, 4);

            byte[] encodingBuffer = StreamReader.readBytes(stream, 4 * encodingCount);
            GlyphIndex[] encodings = new GlyphIndex[encodingCount];
            for (int i = 0; i < encodingCount; i++) {
                GlyphIndex gi = new GlyphIndex();
                // Each glyph entry is four bytes, but only its first two are used. The mask turns
                // a short read as -1 into 65535 before the char cast.
                int index = ByteReader.readShort(encodingBuffer, i * 4) & 0xFFFF;
                gi.setIndex((char) index);
                encodings[i] = gi;
            }
            result.setGlyphIndices(encodings);

            // These are the bytes left in the section after all fixed parts: with sectionSize 200
            // and 150 bytes consumed since startPosition, restSize is 50. The lower bound of 32
            // keeps the byte reads up to offset 31 below in range, and the upper bound keeps the
            // int cast exact.
            long restSize = startPosition + sectionSize - stream.getPosition();
            if (restSize < 32 || restSize > Integer.MAX_VALUE) {
                throw new PsdImageException("Wrong section size specified for warp mesh resource.");
            }
            byte[] rest = StreamReader.readBytes(stream, (int) restSize);
            // The color fields come from fixed offsets in the remaining block: a short at 0 and
            // single unsigned bytes at 25, 27, 29 and 31. The whole block is also kept as the
            // payload.
            short sectionVersion = ByteReader.readShort(rest, 0);
            result.setColorA(sectionVersion);
            int linkedAdngleType = (rest[0 + 25] & 0xFF);
            result.setColorB((short) linkedAdngleType);
            int duplicateTriangles = (rest[0 + 27] & 0xFF);
            result.setColorC((short) duplicateTriangles);
            int transformType = (rest[0 + 29] & 0xFF);
            result.setColorD((short) transformType);
            int nonTransform = (rest[0 + 31] & 0xFF);
            result.setColorE((short) nonTransform);

            result.setPayload(rest);
        }

        return (LayerResource) ((result instanceof LayerResource) ? result : null);
    }

    /** A Pascal string as ShapeInfoRecord writes it: one length byte and that many Latin-1 characters. */
    private static String readPascalString(StreamContainer stream) {
        // The length byte is masked to 0 to 255, so a zero length yields an empty string and
        // consumes only that byte.
        int length = StreamReader.readBytes(stream, 1)[0] & 0xFF;
        return new String(StreamReader.readBytes(stream, length), StandardCharsets.ISO_8859_1);
    }
}
