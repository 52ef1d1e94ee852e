package com.aspose.imaging.internal.imageprocessing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.aspose.imaging.Image;
import com.aspose.imaging.RasterImage;
import com.aspose.imaging.Rectangle;
import com.aspose.imaging.internal.pixelprocessing.RectangleProcessing;
import com.aspose.imaging.system.io.MemoryStream;

import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.WritableRaster;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

/** Auto-crop and shift/fill through RectangleProcessing, on images wide enough to be split. */
class AutoCropShiftTest {
    private static final int WHITE = 0xFFFFFFFF;

    static RasterImage load(BufferedImage picture) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", png);
        return (RasterImage) Image.loadFromStream(new MemoryStream(png.toByteArray()));
    }

    private static BufferedImage blank(int width, int height) {
        BufferedImage picture = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                picture.setRGB(x, y, WHITE);
            }
        }
        return picture;
    }

    private static void box(BufferedImage picture, int x0, int y0, int w, int h) {
        for (int y = y0; y < y0 + h; y++) {
            for (int x = x0; x < x0 + w; x++) {
                picture.setRGB(x, y, 0xFF102030);
            }
        }
    }

    @Test
    void autoCropFindsTheBoundsOfTheContent() throws Exception {
        // 700 x 300 is processed in several strips; the topmost content lies right of the leftmost.
        BufferedImage picture = blank(700, 300);
        box(picture, 450, 40, 30, 10);
        box(picture, 120, 200, 5, 60);
        box(picture, 600, 150, 1, 1);
        RasterImage image = load(picture);

        AutoCropProcessor processor = new AutoCropProcessor(image, WHITE);
        RectangleProcessing.process(image.getBounds(), processor, image);

        assertTrue(processor.hasBounds());
        assertEquals(new Rectangle(120, 40, 481, 220), Rectangle.fromLeftTopRightBottom(
                processor.getLeft(), processor.getTop(), processor.getRight(), processor.getBottom()));

        processor.reset();
        assertFalse(processor.hasBounds());
    }

    @Test
    void aLaterTileLeftOfTheFoundLeftLowersIt() throws Exception {
        BufferedImage picture = blank(100, 100);
        box(picture, 60, 10, 5, 5);
        box(picture, 10, 80, 5, 5);
        box(picture, 5, 90, 2, 2);
        RasterImage image = load(picture);

        // Upper half, then the lower half's left and right tiles.
        ContentBoundsScanner rows = new ContentBoundsScanner(image, WHITE);
        rows.process(new Rectangle(0, 0, 100, 50));
        rows.process(new Rectangle(0, 50, 100, 50));
        assertEquals(10, rows.getTop());
        assertEquals(5, rows.getLeft());

        // Right tile, then the left tile whose content lies below the found top.
        ContentBoundsScanner columns = new ContentBoundsScanner(image, WHITE);
        columns.process(new Rectangle(50, 0, 50, 100));
        columns.process(new Rectangle(0, 0, 50, 100));
        assertEquals(10, columns.getTop());
        assertEquals(5, columns.getLeft());
    }

    @Test
    void sixteenBitGreyWithAlphaKeepsTheFilesLevels() throws Exception {
        // A 16-bit grey-with-alpha PNG: light grey 200 with a dark box of grey 75 (8-bit values).
        ColorModel model = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_GRAY), true, false,
                Transparency.TRANSLUCENT, DataBuffer.TYPE_USHORT);
        WritableRaster raster = model.createCompatibleWritableRaster(300, 40);
        for (int y = 0; y < 40; y++) {
            for (int x = 0; x < 300; x++) {
                boolean dark = x >= 100 && x < 110 && y >= 10 && y < 30;
                raster.setPixel(x, y, new int[] {(dark ? 75 : 200) * 257, 65535});
            }
        }
        RasterImage image = load(new BufferedImage(model, raster, false, null));

        assertEquals(0xFF4B4B4B, image.loadArgb32Pixels(new Rectangle(100, 10, 1, 1))[0]);
        AutoCropProcessor processor = new AutoCropProcessor(image, 0xFFC8C8C8);
        RectangleProcessing.process(image.getBounds(), processor, image);
        assertEquals(new Rectangle(100, 10, 10, 20), Rectangle.fromLeftTopRightBottom(
                processor.getLeft(), processor.getTop(), processor.getRight(), processor.getBottom()));
    }

    @Test
    void autoCropOfABlankImageHasNoBounds() throws Exception {
        RasterImage image = load(blank(300, 50));
        AutoCropProcessor processor = new AutoCropProcessor(image, WHITE);
        RectangleProcessing.process(image.getBounds(), processor, image);
        assertFalse(processor.hasBounds());
    }

    @Test
    void shiftMovesTheContentAndFillsTheUncoveredStrips() throws Exception {
        int width = 600;
        int height = 250;
        BufferedImage picture = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                picture.setRGB(x, y, 0xFF000000 | (y * width + x));
            }
        }
        RasterImage image = load(picture);
        int fill = 0xFF00FF00;
        int dx = 37;
        int dy = 11;

        RectangleProcessing.process(new Rectangle(dx, dy, width - dx, height - dy),
                new ImageShiftProcessor(image, fill, dy, dx), image);

        int[] pixels = image.loadArgb32Pixels(image.getBounds());
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int got = pixels[y * width + x];
                if (x < width - dx && y < height - dy) {
                    assertEquals(0xFF000000 | ((y + dy) * width + x + dx), got, "moved pixel " + x + "," + y);
                } else if (x >= dx && y >= dy) {
                    assertEquals(fill, got, "uncovered pixel " + x + "," + y);
                }
            }
        }
    }
}
