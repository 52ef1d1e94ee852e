package com.aspose.imaging.internal.dicomloaders;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.aspose.imaging.IPartialArgb32PixelLoader;
import com.aspose.imaging.LoadOptions;
import com.aspose.imaging.Rectangle;
import com.aspose.imaging.coreexceptions.DataMissmatchError;
import com.aspose.imaging.fileformats.dicom.DicomImageInfo;
import com.aspose.imaging.internal.Exceptions.ArgumentNullException;
import com.aspose.imaging.internal.Exceptions.NotSupportedException;
import com.aspose.imaging.internal.Exceptions.OverflowException;
import com.aspose.imaging.internal.dicom.DicomCompression;
import com.aspose.imaging.internal.loading.LoadingContext;
import com.aspose.imaging.internal.pixelloading.IndexedPixelLoader;
import com.aspose.imaging.system.io.MemoryStream;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

class DicomPageLoaderTest {
    private static final int PREFIX = 20;

    /** Collects what a loader hands on. */
    private static final class Collector implements IPartialArgb32PixelLoader {
        Rectangle rectangle;
        int[] pixels;

        @Override
        public void process(Rectangle rectangle, int[] pixels) {
            this.rectangle = rectangle;
            this.pixels = pixels;
        }
    }

    private static DicomImageInfo info(int bits, int samples, int frames, int type) {
        return new DicomImageInfo(3, 2, bits, samples, frames, PREFIX, new DicomCompression(type, "type " + type));
    }

    private static MemoryStream stream(int... pixelBytes) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[PREFIX], 0, PREFIX);
        for (int b : pixelBytes) {
            out.write(b);
        }
        return new MemoryStream(out.toByteArray());
    }

    private static int[] load(DicomPageLoader loader, MemoryStream data, int page, Rectangle area) {
        loader.readHeader(data);
        loader.loadPage(data, page, new LoadOptions());
        Collector collector = new Collector();
        loader.loadPartial(area, page, collector, null);
        assertEquals(area, collector.rectangle);
        return collector.pixels;
    }

    @Test
    void loadsUncompressedFrames() {
        // Two 3x2 frames of 8-bit grey; the second frame is read.
        MemoryStream grey = stream(1, 2, 3, 4, 5, 6, 10, 20, 30, 40, 50, 60);
        assertArrayEquals(new int[] {0xFF141414, 0xFF1E1E1E, 0xFF323232, 0xFF3C3C3C},
                load(DicomPageLoader.create(info(8, 1, 2, 0)), grey, 1, new Rectangle(1, 0, 2, 2)));

        // 16-bit grey stretched from the lowest (100) to the highest (1100) value.
        MemoryStream deep = stream(100, 0, 0x4C, 4, 0x58, 2, 100, 0, 100, 0, 100, 0);
        assertArrayEquals(new int[] {0xFF000000, 0xFFFFFFFF, 0xFF7F7F7F},
                load(DicomPageLoader.create(info(16, 1, 1, 0)), deep, 0, new Rectangle(0, 0, 3, 1)));

        MemoryStream rgb = stream(255, 0, 0, 0, 255, 0, 0, 0, 255, 1, 2, 3, 4, 5, 6, 7, 8, 9);
        assertArrayEquals(new int[] {0xFF0000FF, 0xFF070809},
                load(DicomPageLoader.create(info(8, 3, 1, 0)), rgb, 0, new Rectangle(2, 0, 1, 2)));
    }

    @Test
    void refusesWhatItCannotLoad() {
        NotSupportedException unknown = assertThrows(NotSupportedException.class,
                () -> DicomPageLoader.create(info(8, 1, 1, 9)));
        assertTrue(unknown.getMessage().contains("type 9"));

        DicomPageLoader truncated = DicomPageLoader.create(info(8, 1, 2, 0));
        MemoryStream oneFrame = stream(1, 2, 3, 4, 5, 6, 7);
        truncated.readHeader(oneFrame);
        assertThrows(DataMissmatchError.class, () -> truncated.loadPage(oneFrame, 1, new LoadOptions()));
        assertThrows(DataMissmatchError.class,
                () -> truncated.loadPartial(new Rectangle(0, 0, 1, 1), 1, new Collector(), null));
        assertThrows(ArgumentNullException.class,
                () -> truncated.loadPartial(new Rectangle(0, 0, 1, 1), 0, null, null));

        DicomPageLoader beyond = DicomPageLoader.create(
                new DicomImageInfo(3, 2, 8, 1, 1, 1000, new DicomCompression(2, "frames")));
        assertThrows(OverflowException.class, () -> beyond.readHeader(stream(1, 2, 3)));
    }

    private static byte[] jpeg(Color color) throws Exception {
        BufferedImage picture = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = picture.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 16, 16);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(picture, "jpeg", out);
        if (out.size() % 2 != 0) {
            out.write(0);
        }
        return out.toByteArray();
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        out.write(value);
        out.write(value >> 8);
        out.write(value >> 16);
        out.write(value >> 24);
    }

    private static final int ITEM = 0xE000FFFE;

    /** encapsulated pixel data: the offset table item holding the offsets, one item per frame, then the sequence end */
    private static MemoryStream encapsulated(int[] offsets, byte[]... frames) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[PREFIX], 0, PREFIX);
        writeInt(out, ITEM);
        writeInt(out, 4 * offsets.length);
        for (int offset : offsets) {
            writeInt(out, offset);
        }
        for (byte[] frame : frames) {
            writeInt(out, ITEM);
            writeInt(out, frame.length);
            out.write(frame, 0, frame.length);
        }
        writeInt(out, 0xE0DDFFFE);
        writeInt(out, 0);
        return new MemoryStream(out.toByteArray());
    }

    /** a loader for two 16 x 16 JPEG frames whose header is read from data */
    private static DicomPageLoader frameLoader(MemoryStream data) throws Exception {
        DicomPageLoader loader = DicomPageLoader.create(
                new DicomImageInfo(16, 16, 8, 3, 2, PREFIX, new DicomCompression(2, "frames")));
        loader.setLoadingContext(new LoadingContext());
        loader.readHeader(data);
        return loader;
    }

    @Test
    void loadsEncapsulatedFrames() throws Exception {
        byte[] red = jpeg(Color.RED);
        MemoryStream data = encapsulated(new int[] { 0, 8 + red.length }, red, jpeg(Color.BLUE));
        DicomPageLoader loader = frameLoader(data);
        Collector collector = new Collector();
        for (int page = 0; page < 2; page++) {
            loader.loadPage(data, page, new LoadOptions());
            loader.loadPartial(new Rectangle(4, 4, 8, 8), page, new IndexedPixelLoader(1, collector), null);
            int pixel = collector.pixels[27];
            int red8 = (pixel >> 16) & 0xFF;
            int blue8 = pixel & 0xFF;
            assertTrue(page == 0 ? red8 > 240 && blue8 < 16 : blue8 > 240 && red8 < 16,
                    "page " + page + ": " + Integer.toHexString(pixel));
            loader.disposePage(page);
        }
        assertThrows(DataMissmatchError.class,
                () -> loader.loadPartial(new Rectangle(0, 0, 1, 1), 0, new IndexedPixelLoader(1, collector), null));
    }

    @Test
    void encapsulatedFramesWithAnEmptyOffsetTableAreFoundByTheirItems() throws Exception {
        MemoryStream data = encapsulated(new int[0], jpeg(Color.RED), jpeg(Color.BLUE));
        DicomPageLoader loader = frameLoader(data);
        Collector collector = new Collector();
        loader.loadPage(data, 1, new LoadOptions());
        loader.loadPartial(new Rectangle(4, 4, 8, 8), 1, new IndexedPixelLoader(1, collector), null);
        int pixel = collector.pixels[27];
        assertTrue((pixel & 0xFF) > 240 && ((pixel >> 16) & 0xFF) < 16, Integer.toHexString(pixel));
    }
}
