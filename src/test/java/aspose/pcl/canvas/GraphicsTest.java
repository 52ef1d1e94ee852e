/*
 * Feeds small PCL byte strings through Canvas and checks the elements it builds. Run-length and
 * planar raster rows become a RasterImage, a shaded rectangle fill yields a page with a grey-level
 * pattern, and vector-mode commands yield line, rectangle and label shapes. Each test goes through
 * elements(), which parses one string and keeps the first sheet's elements of the wanted class. A
 * test therefore sees only top-level elements of that type.
 */
package aspose.pcl.canvas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import aspose.pcl.document.Document;
import aspose.pcl.document.Element;
import aspose.pcl.document.FillRectangle;
import aspose.pcl.document.LinePath;
import aspose.pcl.document.Page;
import aspose.pcl.document.RasterImage;
import aspose.pcl.document.ShadingPattern;
import aspose.pcl.writer.DrawingContext;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Raster graphics, colour, rectangle fills and HP-GL/2 through the driver.
 */
class GraphicsTest {

    /**
     * Returns the first sheet's top-level elements that are instances of type, in document order.
     * Elements nested inside a Page are not searched, so tests reach them through the page.
     */
    private static <T extends Element> List<T> elements(String pcl, Class<T> type) throws IOException {
        // ISO-8859-1 maps each char from 0 to 255 to one byte, so an octal escape like \360
        // reaches the parser as the single byte 0xF0 rather than a multibyte UTF-8 sequence.
        byte[] bytes = pcl.getBytes(StandardCharsets.ISO_8859_1);
        Document document = new Canvas<DrawingContext>().parse(new ByteArrayInputStream(bytes));
        List<T> found = new ArrayList<>();
        for (Element element : document.getSheets().get(0).getElements()) {
            if (type.isInstance(element)) {
                found.add(type.cast(element));
            }
        }
        return found;
    }

    private static String row(BufferedImage image, int y) {
        StringBuilder bits = new StringBuilder();
        for (int x = 0; x < image.getWidth(); x++) {
            int argb = image.getRGB(x, y);
            // A fully transparent 0 (unset pixel) prints '.', opaque black prints '#' and anything
            // else prints '?', so an unexpected colour shows up in the failed string.
            bits.append(argb == 0 ? '.' : argb == 0xFF000000 ? '#' : '?');
        }
        return bits.toString();
    }

    @Test
    void runLengthRowsBecomeARasterImageAtTheCursor() throws IOException {
        // 300 dpi, 16 pixels wide, start at the cursor, method 1: (count-1, byte) pairs.
        List<RasterImage> images = elements("\033*t300R\033*r16S\033*r1A\033*b1M"
                + "\033*b2W\001\360\033*b4W\000\377\000\017\033*rB", RasterImage.class);

        assertEquals(1, images.size());
        BufferedImage image = images.get(0).getImage();
        assertEquals(16, image.getWidth());
        assertEquals(2, image.getHeight());
        // Row 0 is the pair (1, 0xF0): count 2, giving 11110000 twice. Row 1 is (0, 0xFF) then (0,
        // 0x0F), giving 11111111 then 00001111.
        assertEquals("####....####....", row(image, 0));
        assertEquals("########....####", row(image, 1));
        assertEquals(18f, images.get(0).getX(), 0.01f);
        // 16 pixels at 300 dpi are 16 * 72 / 300 = 3.84 points wide.
        assertEquals(16 * 72f / 300f, images.get(0).getWidth(), 0.01f);
    }

    @Test
    void simpleColorPaletteColorsTheRasterPlanes() throws IOException {
        // *r3U: 3-bit RGB palette; each row is sent as three planes (V, V, W).
        List<RasterImage> images = elements("\033*r3U\033*t300R\033*r8S\033*r0A\033*b0M"
                + "\033*b1V\377\033*b1V\017\033*b1W\000\033*rB", RasterImage.class);

        BufferedImage image = images.get(0).getImage();
        // Pixel 0 takes bit 7 of each plane byte 0xFF, 0x0F, 0x00, that is 1, 0, 0, so the first
        // plane is the low bit and the index is 1. Pixel 7 takes bit 0 of each, 1, 1, 0, giving
        // index 3.
        assertEquals(0xFFFF0000, image.getRGB(0, 0));  // index 1: red
        assertEquals(0xFFFFFF00, image.getRGB(7, 0));  // index 3: yellow
    }

    @Test
    void shadedRectangleFillCarriesItsGreyLevel() throws IOException {
        List<Page> pages = elements("\033*p100x100Y\033*c300a150b50g2P", Page.class);

        assertEquals(1, pages.size());
        // The 300-wide rectangle comes out as 72 points, one inch at 300 units per inch, the same
        // conversion as the raster width above.
        assertEquals(72f, pages.get(0).getWidth(), 0.01f);
        FillRectangle rectangle = (FillRectangle) pages.get(0).getElements().get(0);
        ShadingPattern shading = (ShadingPattern) rectangle.getFill().getColor().getPattern();
        assertEquals(50, shading.getLevel());
        int set = 0;
        for (byte b : shading.getData()) {
            set += Integer.bitCount(b & 0xFF);
        }
        // Because of integer division, the share of set bits in the tile must be at least 50% and
        // under 51%.
        assertEquals(50, 100 * set / (shading.getWidth() * shading.getHeight()));
    }

    @Test
    void hpglPlotsLinesAndLabelsOnAVectorPage() throws IOException {
        // In vector mode the pen goes up to 100,100, then down through 500,100 and 500,500. Next
        // comes a relative rectangle 200 by 100, then the label Hi ended by the \003 terminator,
        // and ESC %0A returns to PCL.
        List<Page> pages = elements("\033%1BIN;SP1;PU100,100;PD500,100,500,500;PU;RR200,100;LBHi\003;\033%0A",
                Page.class);

        assertEquals(1, pages.size());
        Page page = pages.get(0);
        assertEquals(2, page.getShapes().size());
        assertTrue(page.getShapes().get(0) instanceof LinePath);
        FillRectangle rectangle = (FillRectangle) page.getShapes().get(1);
        // The rectangle starts at the pen position the line left behind, x 500, not at the origin.
        assertEquals(500f, rectangle.getX(), 0.01f);
        assertEquals(200f, rectangle.getWidth(), 0.01f);
        assertTrue(rectangle.getAttributes().isFilled());
        assertEquals(1, page.getTexts().size());
        assertEquals("Hi", page.getTexts().get(0).getText());
    }
}
