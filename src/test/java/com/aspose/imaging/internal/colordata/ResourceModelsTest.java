package com.aspose.imaging.internal.colordata;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.aspose.imaging.Color;
import com.aspose.imaging.Point;
import com.aspose.imaging.Rectangle;
import com.aspose.imaging.StreamContainer;
import com.aspose.imaging.internal.Exceptions.ArgumentException;
import com.aspose.imaging.internal.Exceptions.ArgumentOutOfRangeException;
import com.aspose.imaging.internal.errors.ImagingException;
import com.aspose.imaging.internal.descriptor.IntegerBlock;
import com.aspose.imaging.internal.descriptorblocks.DescriptorBlock;
import com.aspose.imaging.internal.gradientdata.ColorStopFactory;
import com.aspose.imaging.internal.layertransform.ChannelInfo;
import com.aspose.imaging.internal.layertransform.LayerResource;
import com.aspose.imaging.internal.psdblocks.BlockFactory;
import com.aspose.imaging.internal.resources.ColorStop;
import com.aspose.imaging.internal.streams.StreamReader;
import com.aspose.imaging.internal.structures.DoubleStructure;
import com.aspose.imaging.system.io.MemoryStream;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** PSD resource models: their bytes, and the body read back by their byte-array constructors. */
class ResourceModelsTest {

    private static byte[] write(LayerResource resource) {
        StreamContainer stream = new StreamContainer(new MemoryStream());
        resource.write(stream, 1);
        return stream.toBytes();
    }

    /** The body after the 12-byte header (signature, key, length). */
    private static byte[] body(byte[] block) {
        return Arrays.copyOfRange(block, 12, block.length);
    }

    @Test
    void eachResourceWritesItsHeaderAndDataSize() {
        ChannelInfo channel = new ChannelInfo(0, new byte[] {1, 2, 3});
        LayerRecord layer = new LayerRecord("abc", new Rectangle(0, 0, 4, 4), 0x6E6F726D, 1,
                new ChannelInfo[] {channel}, null, new Rectangle(), new ChannelInfo(1, new byte[2]));
        LabelRecord pattern = new LabelRecord("Stripes", "id-7");
        pattern.setScale(50);
        pattern.setOrigin(new Point(3, 4));
        pattern.setLinked(false);
        CameraRawDescriptor cameraRaw = new CameraRawDescriptor();
        cameraRaw.setBrightness(25);
        LayerResource[] resources = {
            new BrightnessContrastResource((short) 10, (short) -5, (short) 127, true),
            new ExposureResource(1.5f, 0.25f, 2.2f),
            new ReferencePointResource(3.5, -4),
            new LayerRecordsResource(LayerRecordsResource.TYPE_ID, 1, new LayerRecord[] {layer}),
            new TaggedDataBlock(new byte[] {9, 8, 7, 6}),
            new ColorBalanceData(),
            cameraRaw,
            new GradientResource(),
            pattern,
        };
        for (LayerResource resource : resources) {
            byte[] block = write(resource);
            assertEquals(12 + resource.getDataSize(), block.length, resource.getClass().getSimpleName());
            assertEquals(resource.getDataSize(), java.nio.ByteBuffer.wrap(block).getInt(8));
        }
        // The pattern fill lists the link flag, the phase, the scale and the pattern itself.
        assertEquals(4, java.nio.ByteBuffer.wrap(write(pattern)).getInt(12 + 18));
    }

    @Test
    void addedEntriesAndNewKeysAreWrittenAndCounted() {
        CameraRawDescriptor cameraRaw = new CameraRawDescriptor();
        cameraRaw.addEntry(new IntegerBlock(new ClassIdentifier("Xtra")));
        LayerTimeMetadata time = new LayerTimeMetadata();
        time.addEntry(new DoubleStructure(new ClassIdentifier("extra")));
        LabelRecord pattern = new LabelRecord("Stripes", "id-7");
        pattern.setData("key\u0000", new ClassIdentifier("patternClass"));
        for (LayerResource resource : new LayerResource[] {cameraRaw, time, pattern}) {
            byte[] block = write(resource);
            assertEquals(12 + resource.getDataSize(), block.length, resource.getClass().getSimpleName());
            assertEquals(resource.getDataSize(), java.nio.ByteBuffer.wrap(block).getInt(8));
        }
    }

    @Test
    void colorBalanceReadsBackWhatItWrites() {
        ColorBalanceData balance = new ColorBalanceData();
        balance.setMidtonesCyanRed((short) -40);
        balance.setHighlightsYellowBlue((short) 100);
        balance.setPreserveLuminosity(false);

        ColorBalanceData read = new ColorBalanceData(body(write(balance)));

        assertEquals(-40, read.getMidtonesCyanRed());
        assertEquals(100, read.getHighlightsYellowBlue());
        assertFalse(read.isPreserveLuminosity());
        assertThrows(ArgumentOutOfRangeException.class, () -> balance.setShadowsCyanRed((short) 101));
        assertThrows(ArgumentException.class, () -> new ColorBalanceData(new byte[19]));
    }

    @Test
    void curvePointsReadBackWhatTheyWrite() {
        CurvesResource curves = new CurvesResource(4);
        curves.setSingle(false);
        CurvePointData points = (CurvePointData) curves.getActiveCurve();
        // The first point also adds the end points (0, 0) and (255, 255).
        points.addPoint(2, (byte) 100, (byte) 60);

        CurvesResource read = new CurvesResource(body(write(curves)));

        CurvePointData readPoints = (CurvePointData) read.getActiveCurve();
        assertFalse(read.isSingle());
        assertEquals(0, readPoints.getPointCount(0));
        assertEquals(3, readPoints.getPointCount(2));
        assertEquals(new Point(100, 60), readPoints.getPoint(2, 1));
        // The lookup table is that of the mirrored curve (v -> 255 - v), through (155, 195).
        assertEquals(195, readPoints.getChannelData()[2][155] & 0xFF);
        assertEquals(50, readPoints.getChannelData()[0][50] & 0xFF);
    }

    @Test
    void badCurveAndResourceDataAreRefused() {
        CurvePointData points = new CurvePointData(4);
        points.addPoint(0, (byte) 10, (byte) 20);
        assertThrows(ImagingException.class, () -> points.addPoint(0, (byte) 10, (byte) 30));
        // A first point on an end keeps its own value there.
        points.addPoint(1, (byte) 0, (byte) 40);
        assertEquals(2, points.getPointCount(1));
        assertEquals(new Point(0, 40), points.getPoint(1, 0));
        assertThrows(ImagingException.class, () -> new CurvePointData(4).parseData(new byte[7]));
        assertThrows(ArgumentException.class, () -> new ReferencePointResource(new byte[15]));
        assertThrows(ArgumentException.class, () -> new ExposureResource(new byte[12]));
    }

    @Test
    void referencePointAndExposureReadBackWhatTheyWrite() {
        ReferencePointResource point = new ReferencePointResource(body(write(new ReferencePointResource(3.5, -4))));
        assertEquals(3.5, point.getX());
        assertEquals(-4, point.getY());

        ExposureResource exposure = new ExposureResource(body(write(new ExposureResource(1.5f, 0.25f, 2.2f))));
        assertEquals(1.5f, exposure.getExposure());
        assertEquals(0.25f, exposure.getOffset());
        assertEquals(2.2f, exposure.getGamma());
    }

    @Test
    void angleRangeReadsBackWhatItWrites() {
        AngleRange range = new AngleRange();
        range.setStartAngle((short) 10);
        range.setLeftAngle((short) 40);
        range.setRightAngle((short) 80);
        range.setEndAngle((short) 120);
        StreamContainer stream = new StreamContainer(new MemoryStream());
        range.write(stream);

        AngleRange read = new AngleRange(stream.toBytes());

        assertEquals(40, read.getLeftAngle());
        assertEquals(120, read.getEndAngle());
        assertTrue(read.isInOuterRange(100));
        assertFalse(read.isInOuterRange(200));
        assertThrows(ImagingException.class, () -> new AngleRange(new byte[13]));
    }

    @Test
    void gradientFillIsWrittenAsADescriptor() {
        GradientResource gradient = new GradientResource();
        gradient.setGradientType(1);
        gradient.setAngle(30);
        gradient.setReverse(true);
        gradient.setColorStops(new ColorStop[] {ColorStopFactory.create(Color.fromArgb(255, 0, 0), 0, 50),
            ColorStopFactory.create(Color.fromArgb(0, 0, 255), 4096, 50)});
        byte[] block = write(gradient);

        StreamContainer body = new StreamContainer(new MemoryStream(body(block)));
        assertEquals(16, StreamReader.readInt(body));
        StreamReader.readPascalString(body);
        assertEquals("null", StreamReader.readIdentifier(body));
        int count = StreamReader.readInt(body);
        String[] keys = new String[count];
        DescriptorBlock grad = null;
        for (int i = 0; i < count; i++) {
            ChildBlock item = BlockFactory.create(body.getInternalStream());
            keys[i] = item.getKey().getName();
            if (item instanceof DescriptorBlock) {
                grad = (DescriptorBlock) item;
            }
        }
        assertArrayEquals(new String[] {"Rvrs", "Type", "Algn", "Grad", "Angl"}, keys);
        assertEquals("Grdn", grad.getDescriptorClassId().getName());
        assertEquals(5, grad.getItems().length);
        assertEquals(4096.0, ((DoubleStructure) grad.getItem("Intr")).getValue());

        assertThrows(ArgumentException.class, () -> gradient.setAngle(181));
        assertThrows(ArgumentException.class, () -> gradient.setScale(0));
    }
}
