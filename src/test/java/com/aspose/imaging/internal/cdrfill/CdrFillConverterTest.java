/*
 * Checks that CdrFillConverter turns fills of each kind into brushes and outlines into pens, and
 * that CdrFillTransparency merges a transparency fill into a shape fill. Helpers build fills,
 * stops and gradients with a fixed angle of 45 and midpoint of 0.5. Pattern and bitmap fills look
 * up their images by id in a shared CdrDocument, so the fill must be linked to the document before
 * conversion. Cases without the needed data return null rather than a brush or pen.
 */
package com.aspose.imaging.internal.cdrfill;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.aspose.imaging.RectangleF;
import com.aspose.imaging.fileformats.cdr.objects.CdrBmp;
import com.aspose.imaging.fileformats.cdr.objects.CdrDocument;
import com.aspose.imaging.fileformats.cdr.objects.CdrFill;
import com.aspose.imaging.fileformats.cdr.objects.CdrOutline;
import com.aspose.imaging.fileformats.cdr.objects.CdrPattern;
import com.aspose.imaging.fileformats.cdr.types.CdrColor;
import com.aspose.imaging.fileformats.cdr.types.CdrGradient;
import com.aspose.imaging.fileformats.cdr.types.CdrGradientStop;
import com.aspose.imaging.fileformats.cdr.types.CdrImageFill;
import com.aspose.imaging.internal.collections.FloatList;
import com.aspose.imaging.internal.drawing.Color;
import com.aspose.imaging.internal.drawing.LinearGradientBrush;
import com.aspose.imaging.internal.drawing.Matrix;
import com.aspose.imaging.internal.drawing.PathGradientBrush;
import com.aspose.imaging.internal.drawing.Pen;
import com.aspose.imaging.internal.drawing.SolidBrush;
import com.aspose.imaging.internal.drawing.TextureBrush;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

/** CorelDRAW fills and outlines turned into brushes and pens, and fill transparency. */
class CdrFillConverterTest {

    /**
     * Builds a stop with one ARGB colour at an offset from 0 to 1.
     */
    private static CdrGradientStop stop(int rgb, double offset) {
        CdrGradientStop stop = new CdrGradientStop();
        stop.setColor(new CdrColor(rgb));
        stop.setOffset(offset);
        return stop;
    }

    private static CdrFill fill(int type) {
        CdrFill fill = new CdrFill();
        fill.setFillType((short) type);
        return fill;
    }

    /**
     * Every gradient built here has angle 45 and midpoint 0.5, so results can be checked for the
     * angle carried through.
     */
    private static CdrGradient gradient(int type, CdrGradientStop... stops) {
        CdrGradient gradient = new CdrGradient();
        gradient.setType(type);
        gradient.setAngle(45);
        gradient.setMidPoint(0.5);
        for (CdrGradientStop stop : stops) {
            gradient.getStops().addItem(stop);
        }
        return gradient;
    }

    /**
     * Brush images are encoded bytes; ImageIO decodes them so individual pixels can be checked.
     */
    private static BufferedImage read(byte[] bmp) throws IOException {
        return ImageIO.read(new ByteArrayInputStream(bmp));
    }

    @Test
    void uniformAndGradientFillsBecomeBrushes() {
        CdrFill uniform = fill(1);
        uniform.setColor1(new CdrColor(0xFF336699));
        SolidBrush solid = assertInstanceOf(SolidBrush.class,
                CdrFillConverter.createBrush(uniform, new RectangleF(0, 0, 10, 10), new Matrix()));
        assertEquals(Color.fromArgb(0xFF336699), solid.getColor());

        CdrFill linear = fill(2);
        linear.setGradient(gradient(1, stop(0xFFFF0000, 0), stop(0xFF0000FF, 0.8)));
        LinearGradientBrush brush = assertInstanceOf(LinearGradientBrush.class,
                CdrFillConverter.createBrush(linear, new RectangleF(50, 0, -10, 20), new Matrix()));
        assertEquals(45, brush.getAngle());
        assertEquals(40, brush.getRectangle().getX());
        assertEquals(10, brush.getRectangle().getWidth());
        // The last stop is moved to the far edge.
        assertEquals(1f, brush.getColorStops()[1].getPosition());
        assertEquals(Color.fromArgb(0xFF0000FF), brush.getColorStops()[1].getColor());

        CdrFill square = fill(2);
        square.setGradient(gradient(4, stop(0xFFFFFFFF, 0), stop(0xFF000000, 1)));
        PathGradientBrush path = assertInstanceOf(PathGradientBrush.class,
                CdrFillConverter.createBrush(square, new RectangleF(0, 0, 30, 40), new Matrix()));
        // The path gradient centres on the bounds: 30 / 2 = 15 and 40 / 2 = 20.
        assertEquals(15, path.getCenterPoint().getX());
        assertEquals(20, path.getCenterPoint().getY());
        assertEquals(4, path.getWrapMode());

        // Fill type 0 gives no brush, and a type 2 fill with no gradient set also gives null.
        assertNull(CdrFillConverter.createBrush(fill(0), new RectangleF(0, 0, 1, 1), new Matrix()));
        assertNull(CdrFillConverter.createBrush(fill(2), new RectangleF(0, 0, 1, 1), new Matrix()));
    }

    @Test
    void patternAndBitmapFillsBecomeTextureBrushes() throws IOException {
        CdrDocument document = new CdrDocument();
        // Pattern 5 is 8 by 2 pixels at one bit each: row 0 is 0xF0 and row 1 is 0x0F.
        document.getPatterns().add(5, new CdrPattern(8, 2, new byte[] {(byte) 0xF0, 0x0F}));
        CdrFill pattern = fill(7);
        pattern.setDocument(document);
        pattern.setColor1(new CdrColor(0xFFFF0000));
        pattern.setColor2(new CdrColor(0xFF00FF00));
        CdrImageFill imageFill = new CdrImageFill();
        imageFill.setId(5);
        pattern.setImageFill(imageFill);

        TextureBrush brush = assertInstanceOf(TextureBrush.class,
                CdrFillConverter.createBrush(pattern, new RectangleF(0, 0, 8, 2), new Matrix()));

        BufferedImage tile = read(brush.getImage());
        assertEquals(8, tile.getWidth());
        // The tile keeps placeholder colours: the set bit at (0, 0) is white and the clear bit at
        // (0, 1) is black. The colour map then swaps paletteColor0 for colour 1 and paletteColor1
        // for colour 2.
        assertEquals(0xFFFFFFFF, tile.getRGB(0, 0));
        assertEquals(0xFF000000, tile.getRGB(0, 1));
        assertArrayEquals(new Color[] {Color.paletteColor0, Color.fromArgb(0xFFFF0000), Color.paletteColor1,
            Color.fromArgb(0xFF00FF00)}, brush.getColorMap());

        CdrBmp bitmap = new CdrBmp();
        bitmap.setWidth(2);
        bitmap.setHeight(1);
        bitmap.setBpp(24);
        bitmap.setColorModel(5);
        // Two 24-bit pixels need 6 bytes, and the row is padded to 8.
        bitmap.setBytesPerLine(8);
        // Bytes run blue, green, red per pixel, so 0, 0, 255 is red and 255, 0, 0 is blue, as the
        // pixel checks below show.
        bitmap.setData(new byte[] {0, 0, (byte) 255, (byte) 255, 0, 0, 0, 0});
        CdrBmp mask = new CdrBmp();
        mask.setWidth(2);
        mask.setHeight(1);
        mask.setBpp(8);
        mask.setBytesPerLine(4);
        // The mask has one byte per pixel, padded to 4. The values 255 and 64 become the alpha of
        // the two pixels, so pixel 1 reads 0x40 with blue.
        mask.setData(new byte[] {(byte) 255, 64, 0, 0});
        // The bitmap and mask are registered under the same id 9 that the image fill names.
        document.getBmps().add(9, bitmap);
        document.getBmpMasks().add(9, mask);
        CdrFill bitmapFill = fill(9);
        bitmapFill.setDocument(document);
        CdrImageFill bitmapImage = new CdrImageFill();
        bitmapImage.setId(9);
        bitmapFill.setImageFill(bitmapImage);

        TextureBrush bitmapBrush = assertInstanceOf(TextureBrush.class,
                CdrFillConverter.createBrush(bitmapFill, new RectangleF(0, 0, 2, 5), new Matrix()));

        BufferedImage pixels = read(bitmapBrush.getImage());
        assertEquals(0xFFFF0000, pixels.getRGB(0, 0));
        assertEquals(0x400000FF, pixels.getRGB(1, 0));
        // The image is moved down so that its bottom meets the bottom of the bounds (5 - 1).
        assertEquals(4f, bitmapBrush.getTransform().getOffsetY());

        // imageFill is the object pattern still refers to, so setting id 6, which the document
        // lacks, makes the conversion return null.
        imageFill.setId(6);
        assertNull(CdrFillConverter.createBrush(pattern, new RectangleF(0, 0, 8, 2), new Matrix()));
    }

    @Test
    void outlinesBecomePens() {
        CdrOutline outline = new CdrOutline();
        outline.setColor(new CdrColor(0xFF112233));
        outline.setLineWidth(0.5);
        outline.setDashPattern(new FloatList(3, 1));

        Pen pen = CdrFillConverter.createPen(outline, new Matrix());

        // The line width 0.5 becomes 48, 96 times the outline's value.
        assertEquals(48f, pen.getWidth());
        assertEquals(Color.fromArgb(0xFF112233), pen.getColor());
        assertArrayEquals(new float[] {3, 1}, pen.getDashPattern());
        // Line type 1 gives no pen.
        outline.setLineType(1);
        assertNull(CdrFillConverter.createPen(outline, new Matrix()));
        assertEquals(7, CdrFillConverter.parseIntOrDefault("7", -1));
        // The whole string must be a number, so "7x" falls back to the default.
        assertEquals(-1, CdrFillConverter.parseIntOrDefault("7x", -1));
    }

    @Test
    void transparencyBlendsIntoFills() {
        CdrFill uniform = fill(1);
        uniform.setColor1(new CdrColor(0xFF336699));
        // A transparency of 40 leaves 60% opacity: 255 * 60 / 100 = 153, which is alpha 0x99. The
        // shape fill is changed in place and returned.
        CdrFill result = CdrFillTransparency.blendFill(uniform, fill(1), 40);
        assertSame(uniform, result);
        assertEquals(0x99336699, result.getColor1().getRgbColorValue());

        CdrFill shape = fill(2);
        shape.setGradient(gradient(1, stop(0xFFFF0000, 0), stop(0xFF0000FF, 1)));
        CdrGradientStop clear = stop(0, 0);
        clear.getColor().setColorValue(200);
        CdrGradientStop opaque = stop(0, 1);
        opaque.getColor().setColorValue(100);
        CdrFill acetate = fill(2);
        acetate.setGradient(gradient(1, clear, opaque));

        // For a gradient transparency each stop's colour value is used as alpha. 200 becomes 0xC8
        // and 100 becomes 0x64 in the matching shape stop, whose RGB stays the same.
        CdrFill blended = CdrFillTransparency.blendFill(shape, acetate, 0);

        assertEquals(0xC8FF0000, blended.getGradient().getStops().get_Item(0).getColor().getRgbColorValue());
        assertEquals(0x640000FF, blended.getGradient().getStops().get_Item(1).getColor().getRgbColorValue());
        assertEquals(45, blended.getGradient().getAngle());
    }
}
