package com.aspose.imaging.internal.psdresource;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.aspose.imaging.Color;
import com.aspose.imaging.StreamContainer;
import com.aspose.imaging.coreexceptions.imageformats.PsdImageException;
import com.aspose.imaging.fileformats.core.vectorpaths.VectorPathRecord;
import com.aspose.imaging.internal.colordata.ChildBlock;
import com.aspose.imaging.internal.colordata.ClassIdentifier;
import com.aspose.imaging.internal.colordata.ColorDescriptor;
import com.aspose.imaging.internal.colordata.ControlPoint;
import com.aspose.imaging.internal.colordata.DocumentBase;
import com.aspose.imaging.internal.colordata.GlyphIndex;
import com.aspose.imaging.internal.colordata.ImageResourceBlock;
import com.aspose.imaging.internal.colordata.ModelDocument;
import com.aspose.imaging.internal.colordata.RawDataBlock;
import com.aspose.imaging.internal.colordata.ShapeDescriptor;
import com.aspose.imaging.internal.colordata.ShapeInfoRecord;
import com.aspose.imaging.internal.colordata.TextDataSerializer;
import com.aspose.imaging.internal.colordata.WarpDescriptor;
import com.aspose.imaging.internal.descriptor.BooleanBlock;
import com.aspose.imaging.internal.descriptorblocks.DescriptorBlock;
import com.aspose.imaging.internal.descriptors.IntegerDescriptor;
import com.aspose.imaging.internal.layertransform.LayerResource;
import com.aspose.imaging.internal.layertransform.ResourceHandler;
import com.aspose.imaging.internal.psdblocks.TextDataBlock;
import com.aspose.imaging.internal.psdblocks.VectorOriginationDescriptor;
import com.aspose.imaging.internal.structures.DoubleStructure;
import com.aspose.imaging.system.io.MemoryStream;

import java.nio.ByteBuffer;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** PSD layer resources written by their model classes and read back by their handlers. */
class ResourceHandlersTest {

    private static byte[] write(LayerResource resource) {
        StreamContainer stream = new StreamContainer(new MemoryStream());
        resource.write(stream, 1);
        return stream.toBytes();
    }

    /** Runs a handler as a reader does: matches from the block's start, then read from the start. */
    private static LayerResource read(ResourceHandler handler, byte[] block) {
        StreamContainer stream = new StreamContainer(new MemoryStream(block));
        assertTrue(handler.matches(stream, 1));
        stream.seek(0, 0);
        return handler.read(stream, 1);
    }

    private static IntegerDescriptor integer(String key, int value) {
        IntegerDescriptor item = new IntegerDescriptor(new ClassIdentifier(key));
        item.setValue(value);
        return item;
    }

    private static DoubleStructure number(String key, double value) {
        DoubleStructure item = new DoubleStructure(new ClassIdentifier(key));
        item.setValue(value);
        return item;
    }

    @Test
    void legacyBlockIsReadAndWrittenBackUnchanged() {
        byte[] block = ByteBuffer.allocate(12 + 6).putInt(0x3842494D).putInt(0x6C756E69) // 8BIM luni
                .putInt(6).put(new byte[] {0, 0, 0, 1, 0, 'A'}).array();

        LayerResource resource = new LegacyResourceHandler().read(new StreamContainer(new MemoryStream(block)), 1);

        RawDataBlock raw = assertInstanceOf(RawDataBlock.class, resource);
        assertEquals(0x6C756E69, raw.getTypeId());
        assertArrayEquals(block, write(raw));

        // A large document (8B64) stores the length of some keys, here Lr16, in 8 bytes.
        byte[] large = ByteBuffer.allocate(16 + 2).putInt(0x38423634).putInt(0x4C723136).putLong(2).put(new byte[] {7, 9})
                .array();
        RawDataBlock largeRaw = (RawDataBlock) new LegacyResourceHandler().read(new StreamContainer(new MemoryStream(large)), 2);
        assertArrayEquals(new byte[] {7, 9}, largeRaw.getData());
        StreamContainer written = new StreamContainer(new MemoryStream());
        largeRaw.write(written, 2);
        assertArrayEquals(large, written.toBytes());
    }

    @Test
    void legacyHandlerLeavesOtherDataAndRefusesABadSize() {
        StreamContainer notABlock = new StreamContainer(new MemoryStream(new byte[] {1, 2, 3, 4, 5, 6, 7, 8}));
        assertEquals(null, new LegacyResourceHandler().read(notABlock, 1));
        assertEquals(0, notABlock.getPosition());

        byte[] negative = ByteBuffer.allocate(12).putInt(0x3842494D).putInt(0x6C756E69).putInt(-1).array();
        assertThrows(PsdImageException.class,
                () -> new LegacyResourceHandler().read(new StreamContainer(new MemoryStream(negative)), 1));
    }

    @Test
    void typeToolTextDataIsReadWithItsKeysAndABadSizeIsRefused() {
        byte[] data = "/DocumentResources << >>".getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
        byte[] block = ByteBuffer.allocate(12 + data.length).putInt(0x3842494D).putInt(0x54787432) // 8BIM Txt2
                .putInt(data.length).put(data).array();

        TextDataBlock read = assertInstanceOf(TextDataBlock.class, read(new DescriptorResourceHandler(), block));

        assertArrayEquals(data, read.getBytes());
        assertTrue(TextDataSerializer.readDictionary(read).containsKey("DocumentResources"));
        assertArrayEquals(block, write(read));

        byte[] negative = ByteBuffer.allocate(12).putInt(0x3842494D).putInt(0x54787432).putInt(-4).array();
        assertThrows(PsdImageException.class, () -> read(new DescriptorResourceHandler(), negative));
    }

    @Test
    void solidColorRoundTrips() {
        byte[] block = write(new ColorDescriptor(Color.fromArgb(200, 100, 50)));

        ColorDescriptor read = assertInstanceOf(ColorDescriptor.class, read(new SoCoResourceHandler(), block));

        assertEquals(Color.fromArgb(200, 100, 50), read.getColor());
        assertArrayEquals(block, write(read));
    }

    @Test
    void solidColorWithAnotherDescriptorVersionIsRefused() {
        byte[] block = write(new ColorDescriptor(Color.fromArgb(1, 2, 3)));
        block[15] = 15; // descriptor version 16 -> 15

        assertThrows(PsdImageException.class, () -> read(new SoCoResourceHandler(), block));
    }

    @Test
    void typeToolDescriptorRoundTripsWithItsTextIndex() {
        WarpDescriptor warp = new WarpDescriptor(new ClassIdentifier("TxLr"), new ClassIdentifier("warp"));
        warp.setTransformMatrix(new double[] {1, 0, 0, 1, 12.5, 40});
        warp.setVersion(1);
        warp.setPrimaryLabel("\0");
        warp.setSecondaryLabel("\0");
        warp.setPathsB(new ChildBlock[] {integer("TextIndex", 3), number("Ornt", 2.5)});
        warp.setPathsA(new ChildBlock[] {number("warpValue", -10)});
        warp.setExtentL(7);
        byte[] block = write(warp);

        WarpDescriptor read = assertInstanceOf(WarpDescriptor.class, read(new WarpResourceHandler(), block));

        assertEquals(3, read.getTextIndex());
        assertArrayEquals(new double[] {1, 0, 0, 1, 12.5, 40}, read.getTransformMatrix());
        assertEquals("TxLr", read.getClassId().getName());
        assertEquals(7, read.getExtentL());
        assertArrayEquals(block, write(read));
    }

    @Test
    void vectorOriginationItemsRoundTrip() {
        VectorOriginationDescriptor origin = new VectorOriginationDescriptor();
        origin.setLayerCount(1);
        origin.setNameAndClassId("\0", new ClassIdentifier("null"));
        BooleanBlock flag = new BooleanBlock(new ClassIdentifier("keyShapeInvalidated"));
        flag.setValue(true);
        origin.setItems(new ChildBlock[] {flag, new DescriptorBlock(new ClassIdentifier("keyOriginBoxCorners"), "\0",
                new ClassIdentifier("unitRect"), new ChildBlock[] {number("Top ", 5), number("Left", 6)})});
        byte[] block = write(origin);

        VectorOriginationDescriptor read = assertInstanceOf(VectorOriginationDescriptor.class,
                read(new VectorOriginationHandler(), block));

        assertEquals(2, read.getItems().length);
        assertTrue(((BooleanBlock) read.getItems()[0]).getValue());
        DescriptorBlock corners = (DescriptorBlock) read.getItems()[1];
        assertEquals(6.0, ((DoubleStructure) corners.getItem("Left")).getValue());
        assertArrayEquals(block, write(read));
    }

    @Test
    void smartObjectRoundTripsAndABadTagIsRefused() {
        ModelDocument document = new ModelDocument();
        document.setName("\0");
        document.setClassIdentifier(new ClassIdentifier("null"));
        document.setItems(new ChildBlock[] {integer("Crnr", 4), number("Angl", 90)});
        byte[] block = write(document);

        DocumentBase read = (DocumentBase) read(new SmartObjectLayerHandler(), block);

        assertInstanceOf(ModelDocument.class, read);
        assertEquals(4, read.getVersion());
        assertArrayEquals(block, write(read));
        assertFalse(new SmartObjectContentHandler().matches(new StreamContainer(new MemoryStream(block)), 1));

        block[12] = 'x'; // "soLD" -> "xoLD"
        assertThrows(PsdImageException.class, () -> read(new SmartObjectLayerHandler(), block));
    }

    @Test
    void vectorMaskPathsRoundTrip() {
        ImageResourceBlock mask = new ImageResourceBlock();
        mask.setVersion(3);
        mask.setInverted(true);
        byte[] knot = new byte[24];
        knot[3] = 0x40;
        mask.setPaths(new VectorPathRecord[] {new VectorPathRecord((short) 6, new byte[24]),
            new VectorPathRecord((short) 1, knot)});
        byte[] block = write(mask);

        ImageResourceBlock read = assertInstanceOf(ImageResourceBlock.class, read(new ObjectResourceHandler(), block));

        assertEquals(3, read.getVersion());
        assertTrue(read.isInverted());
        assertFalse(read.isDisabled());
        assertEquals(2, read.getPaths().length);
        assertArrayEquals(knot, read.getPaths()[1].getData());
        assertFalse(read.isModified());
        assertArrayEquals(block, write(read));
    }

    @Test
    void warpMeshRoundTrips() {
        ShapeDescriptor shape = new ShapeDescriptor();
        shape.setFlagA((short) 1);
        shape.setTransformMatrix(new double[] {2, 0, 0, 2, 0, 0});
        shape.setInfoRecords(new ShapeInfoRecord[0]);
        ControlPoint point = new ControlPoint();
        point.setKind((short) 2);
        point.setCoordA(100);
        point.setLinked(true);
        shape.setControlPoints(new ControlPoint[] {point});
        shape.setBoundsC(640);
        GlyphIndex glyph = new GlyphIndex();
        glyph.setIndex('A');
        GlyphIndex wide = new GlyphIndex();
        wide.setIndex('\u0141');
        shape.setGlyphIndices(new GlyphIndex[] {glyph, wide});
        shape.setColorB((short) 1);
        shape.setColorE((short) 4);
        shape.setPayload(new byte[40]);
        byte[] block = write(shape);

        ShapeDescriptor read = assertInstanceOf(ShapeDescriptor.class, read(new WarpMeshResourceHandler(), block));

        assertEquals(640, read.getBoundsC());
        assertEquals(100, read.getControlPoints()[0].getCoordA());
        assertTrue(read.getControlPoints()[0].isLinked());
        assertEquals('A', read.getGlyphIndices()[0].getIndex());
        assertEquals('\u0141', read.getGlyphIndices()[1].getIndex());
        assertEquals(4, read.getColorE());
        assertArrayEquals(block, write(read));
    }

    @Test
    void warpMeshFontRecordsRoundTrip() {
        ShapeInfoRecord font = new ShapeInfoRecord();
        font.setVersion((short) 6);
        font.setTypeCode(1);
        font.setPrimaryName("Arial");
        font.setSecondaryName("Arial");
        font.setTertiaryName("Bold");
        font.setExtentA(1);
        font.setExtentB(700);
        ShapeDescriptor shape = new ShapeDescriptor();
        shape.setInfoRecords(new ShapeInfoRecord[] {font});
        shape.setControlPoints(new ControlPoint[0]);
        shape.setGlyphIndices(new GlyphIndex[0]);
        shape.setPayload(new byte[40]);
        byte[] block = write(shape);

        ShapeDescriptor read = assertInstanceOf(ShapeDescriptor.class, read(new WarpMeshResourceHandler(), block));

        assertEquals("Bold", read.getInfoRecords()[0].getTertiaryName());
        assertEquals(700, read.getInfoRecords()[0].getExtentB());
        assertArrayEquals(block, write(read));
    }

    @Test
    void warpMeshWithATruncatedSectionIsRefused() {
        ShapeDescriptor shape = new ShapeDescriptor();
        shape.setInfoRecords(new ShapeInfoRecord[0]);
        shape.setControlPoints(new ControlPoint[0]);
        shape.setGlyphIndices(new GlyphIndex[0]);
        shape.setPayload(new byte[40]);
        byte[] block = write(shape);
        byte[] shortened = Arrays.copyOf(block, block.length);
        // The section length now leaves fewer than 32 bytes after the glyphs.
        ByteBuffer.wrap(shortened).putInt(8, ByteBuffer.wrap(block).getInt(8) - 10);

        assertThrows(PsdImageException.class, () -> read(new WarpMeshResourceHandler(), shortened));
    }
}
