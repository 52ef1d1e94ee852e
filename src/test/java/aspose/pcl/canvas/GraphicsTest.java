package aspose.pcl.canvas;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import aspose.pcl.command.Command;
import aspose.pcl.command2.PaletteCommand;
import aspose.pcl.document.Arc;
import aspose.pcl.document.Circle;
import aspose.pcl.document.Color;
import aspose.pcl.document.CompositePath;
import aspose.pcl.document.Document;
import aspose.pcl.document.Element;
import aspose.pcl.document.FillRectangle;
import aspose.pcl.document.ImagePattern;
import aspose.pcl.document.LinePath;
import aspose.pcl.document.Page;
import aspose.pcl.document.PclHatchingPattern;
import aspose.pcl.document.RasterImage;
import aspose.pcl.document.ShadingPattern;
import aspose.pcl.document.TextBlock;
import aspose.pcl.document.TextElement;
import aspose.pcl.format.codes.BoxWrapCode;
import aspose.pcl.parser.EscapeSequenceParser;
import aspose.pcl.writer.DrawingContext;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Raster graphics, colour, rectangle fills and HP-GL/2 through the driver.
 */
class GraphicsTest {

    private static <T extends Element> List<T> elements(String pcl, Class<T> type) throws IOException {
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
            bits.append(argb == 0 ? '.' : argb == 0xFF000000 ? '#' : '?');
        }
        return bits.toString();
    }

    @Test
    void compressedRowsBecomeRasterImagesAtTheCursor() throws IOException {
        // 300 dpi, 16 pixels wide, start at the cursor, method 1: (count-1, byte) pairs; then
        // method 3 (delta row), where an empty row repeats the seed row.
        List<RasterImage> images = elements("\033*t300R\033*r16S\033*r1A\033*b1M"
                + "\033*b2W\001\360\033*b4W\000\377\000\017\033*rB"
                + "\033*r1A\033*b3M\033*b2W\000\360\033*b0W\033*rB", RasterImage.class);

        assertEquals(2, images.size());
        BufferedImage delta = images.get(1).getImage();
        assertEquals(2, delta.getHeight());
        assertEquals("####............", row(delta, 0));
        assertEquals("####............", row(delta, 1));
        BufferedImage image = images.get(0).getImage();
        assertEquals(16, image.getWidth());
        assertEquals(2, image.getHeight());
        assertEquals("####....####....", row(image, 0));
        assertEquals("########....####", row(image, 1));
        assertEquals(18f, images.get(0).getX(), 0.01f);
        assertEquals(16 * 72f / 300f, images.get(0).getWidth(), 0.01f);
    }

    @Test
    void simpleColorPaletteColorsTheRasterPlanes() throws IOException {
        // *r3U: 3-bit RGB palette; each row is sent as three planes (V, V, W).
        List<RasterImage> images = elements("\033*r3U\033*t300R\033*r8S\033*r0A\033*b0M"
                + "\033*b1V\377\033*b1V\017\033*b1W\000\033*rB", RasterImage.class);

        BufferedImage image = images.get(0).getImage();
        assertEquals(0xFFFF0000, image.getRGB(0, 0));  // index 1: red
        assertEquals(0xFFFFFF00, image.getRGB(7, 0));  // index 3: yellow
    }

    @Test
    void shadedRectangleFillCarriesItsGreyLevel() throws IOException {
        List<Page> pages = elements("\033*p100x100Y\033*c300a150b50g2P", Page.class);

        assertEquals(1, pages.size());
        assertEquals(72f, pages.get(0).getWidth(), 0.01f);
        FillRectangle rectangle = (FillRectangle) pages.get(0).getElements().get(0);
        ShadingPattern shading = (ShadingPattern) rectangle.getFill().getColor().getPattern();
        assertEquals(50, shading.getLevel());
        int set = 0;
        for (byte b : shading.getData()) {
            set += Integer.bitCount(b & 0xFF);
        }
        assertEquals(50, 100 * set / (shading.getWidth() * shading.getHeight()));
    }

    @Test
    void userPatternAt150DpiFillsAtItsScaledSize() throws IOException {
        // Format 20: an 8 x 8 pattern at 150 dpi, upper rows 11110000, lower rows 00001111; at
        // 300 dpi it is 16 x 16 with two bytes a row.
        String pattern = "\024\000\001\000\000\010\000\010\000\226\000\226"
                + "\360\360\360\360\017\017\017\017";
        List<Page> pages = elements("\033*c1G\033*c20W" + pattern
                + "\033*p300x300Y\033*c300a300b1g4P", Page.class);

        FillRectangle rectangle = (FillRectangle) pages.get(0).getElements().get(0);
        ImagePattern image = (ImagePattern) rectangle.getFill().getColor().getPattern();
        assertEquals(16, image.getWidth());
        assertEquals(16, image.getHeight());
        assertEquals(image.getWidth() / 8 * image.getHeight(), image.getData().length);
        assertEquals((byte) 0xFF, image.getData()[0]);
        assertEquals((byte) 0xFF, image.getData()[31]);
    }

    @Test
    void hpglPlotsLinesAndLabelsOnAVectorPage() throws IOException {
        List<Page> pages = elements("\033%1BIN;SP1;PU100,100;PD500,100,500,500;PU;RR200,100;LBHi\003;\033%0A",
                Page.class);

        assertEquals(1, pages.size());
        Page page = pages.get(0);
        assertEquals(2, page.getShapes().size());
        assertTrue(page.getShapes().get(0) instanceof LinePath);
        FillRectangle rectangle = (FillRectangle) page.getShapes().get(1);
        assertEquals(500f, rectangle.getX(), 0.01f);
        assertEquals(200f, rectangle.getWidth(), 0.01f);
        assertTrue(rectangle.getAttributes().isFilled());
        assertEquals(1, page.getTexts().size());
        assertEquals("Hi", page.getTexts().get(0).getText());
    }

    @Test
    void hpglCirclesLabelsAndFillsTakeTheirSizePlaceAndPenColour() throws IOException {
        // No ESC%0A: the picture drawn before the input ends stays on the sheet, its last command
        // too when no ';' ends it. PC2; gives pen 2 back its default red.
        List<Page> pages = elements("\033%1BIN;PC2,0,0,255;SP2;PU1000,1000;CI300;PD2000,1000;PU;"
                + "PU2000,5000;LBA\003;CP;LBB\r\nC\003;CP0,1;LBD\003;"
                + "PU4000,2000;DI0,1;LBE\003;LBF\003;LO3;PU4000,2000;LBG\003;LO1;PU4000,2000;LBH\003;"
                + "FT1;RR200,100;PC2;CI300", Page.class);

        assertEquals(1, pages.size());
        Page page = pages.get(0);
        assertEquals(600f, ((Circle) page.getShapes().get(0)).getDiameter(), 0.01f);
        // The labels and RR (solid fill) take the selected pen's colour, as the line does.
        Color pen = page.getShapes().get(1).getAttributes().getColor();
        assertEquals(new Color(0, 0, 255), pen);
        assertEquals(new Color(255, 0, 0), ((Circle) page.getShapes().get(3)).getAttributes().getColor());
        assertEquals(pen, page.getShapes().get(2).getAttributes().getFillColor());
        assertEquals(pen, page.getTexts().get(0).getFont().getFillColor());

        // Page y grows upwards: CP and LF go down a line, CP0,1 up one, CR back to the start.
        List<TextElement> labels = page.getTexts();
        assertEquals(8, labels.size());
        TextElement a = labels.get(0), b = labels.get(1), c = labels.get(2), d = labels.get(3);
        assertEquals("B", b.getText());
        assertEquals(a.getX(), b.getX(), 0.01f);
        assertTrue(b.getY() < a.getY());
        assertEquals("C", c.getText());
        assertEquals(b.getX(), c.getX(), 0.01f);
        assertEquals(b.getY() - (a.getY() - b.getY()), c.getY(), 0.01f);
        assertEquals(b.getY(), d.getY(), 0.01f);
        // DI0,1: the text runs up the page.
        TextElement e = labels.get(4), f = labels.get(5);
        assertEquals(e.getX(), f.getX(), 0.01f);
        assertTrue(f.getY() > e.getY());
        // LO3 hangs the label below the point, LO1 sets it on the point.
        assertTrue(labels.get(6).getY() < labels.get(7).getY());
    }

    @Test
    void everyPictureAfterAPlotSizeDrawsAtTheSameScale() throws IOException {
        // A frame of 8 x 6 inches (*c5760x4320Y) over a plot size of 4 x 3 inches (*c4k3L) doubles
        // the plotter unit of 72/1016 points, in each of the three pictures.
        String picture = "\033%1BIN;SP1;PU0,0;PD1000,0;\033%0A";
        List<Page> pages = elements("\033*c5760x4320y4k3L" + picture + picture + picture, Page.class);

        assertEquals(3, pages.size());
        for (Page page : pages) {
            assertEquals(2 * 72f / 1016f, page.getTransform().getScaleX(), 0.0001f);
            assertEquals(2 * 72f / 1016f, page.getTransform().getScaleY(), 0.0001f);
        }
    }

    @Test
    void autoSizedHatchSpacingFollowsNewScalingPoints() throws IOException {
        // FT3 with no spacing hatches at 1% of the P1-P2 diagonal; moving P1 and P2 (IP) rescales
        // it to what FT3 gives after the IP.
        String before = "\033%1BIN;SP1;FT3;IP0,0,4000,4000;PU100,100;RR1000,1000;\033%0A";
        String after = "\033%1BIN;SP1;IP0,0,4000,4000;FT3;PU100,100;RR1000,1000;\033%0A";
        float spacing = hatchSpacing(before);

        assertTrue(spacing > 0);
        assertEquals(hatchSpacing(after), spacing, 0.001f);
    }

    private static float hatchSpacing(String pcl) throws IOException {
        Page page = elements(pcl, Page.class).get(0);
        Color fill = ((FillRectangle) page.getShapes().get(0)).getAttributes().getFillColor();
        return ((PclHatchingPattern) fill.getPattern()).getSpacing();
    }

    /** The commands the escape-sequence parser queues for a stream of escape sequences. */
    private static List<Command> commands(String pcl) throws IOException {
        Canvas<DrawingContext> queue = new Canvas<DrawingContext>();
        EscapeSequenceParser parser = new EscapeSequenceParser(queue);
        InputStream in = new ByteArrayInputStream(pcl.getBytes(StandardCharsets.ISO_8859_1));
        for (int c = in.read(); c != -1; c = in.read()) {
            parser.handleEscape(c, in);
        }
        return new ArrayList<Command>(queue.get());
    }

    @Test
    void rasterAndPaletteCommandsAreWrittenBackAsPcl() throws IOException {
        String pcl = "\033*b2W\377\000\033*v6W\000\003\000\010\010\010";
        StringBuilder written = new StringBuilder();
        for (Command command : commands(pcl)) {
            written.append(command);
        }

        assertEquals(pcl, written.toString());
        List<Command> again = commands(written.toString());
        assertArrayEquals(new byte[] {(byte) 0xFF, 0}, ((BoxWrapCode) again.get(0)).getSuffix());
        assertArrayEquals(new byte[] {0, 3, 0, 8, 8, 8}, ((PaletteCommand) again.get(1)).argument());
    }

    @Test
    void adaptiveBlockWithAnUnknownMethodEndsTheRow() throws IOException {
        // *b5M: blocks of method byte and 16-bit length; 0x80 is no method and ends the row.
        List<RasterImage> images = elements("\033*t300R\033*r16S\033*r1A\033*b5M"
                + "\033*b9W\000\000\002\360\017\200\000\001\377\033*rB", RasterImage.class);

        assertEquals(1, images.size());
        assertEquals("####........####", row(images.get(0).getImage(), 0));
    }

    /** The text blocks that hold text (section markers left out). */
    private static List<TextBlock> texts(String pcl) throws IOException {
        List<TextBlock> blocks = elements(pcl, TextBlock.class);
        blocks.removeIf(Element::isSectionStart);
        return blocks;
    }

    @Test
    void combinedTransferByPlaneTakesItsData() throws IOException {
        List<TextBlock> texts = texts("\033*t300R\033*r16S\033*r1A\033*b0m2VAB\033*b0m2WCD\033*rBText");

        assertEquals(1, texts.size());
        assertEquals("Text", texts.get(0).getParagraphs().get(0).getText());
    }

    @Test
    void hpglCommandsOnLinesOfTheirOwnAreAllPlotted() throws IOException {
        List<Page> pages = elements("\033%1B\r\nIN;\r\nSP1;\r\nPU100,100;\r\nPD500,100;\r\nRR200,100;\r\n\033%0A",
                Page.class);

        assertEquals(1, pages.size());
        assertEquals(2, pages.get(0).getShapes().size());
        assertEquals(500f, ((FillRectangle) pages.get(0).getShapes().get(1)).getX(), 0.01f);
    }

    @Test
    void wedgeClosesFromTheArcEndBackToTheCentre() throws IOException {
        // WG radius, start angle, sweep: the arc runs from 0 to 90 degrees around (1000,1000).
        List<Page> pages = elements("\033%1BIN;PU1000,1000;WG500,0,90;\033%0A", Page.class);

        CompositePath wedge = (CompositePath) pages.get(0).getShapes().get(0);
        assertEquals(90f, ((Arc) wedge.getSegments().get(1)).getEndAngle(), 0.01f);
        assertArrayEquals(new float[] {1000f, 1500f, 1000f, 1000f},
                ((LinePath) wedge.getSegments().get(2)).getPoints(), 0.01f);
    }

    @Test
    void combinedPositionAndPageFormatCommandsActLikeTheirParts() throws IOException {
        // &a0r0C goes back to row 0, column 0 as &a0R&a0C does.
        List<TextBlock> combined = texts("Hello\r\n\033&a0r0CX");
        List<TextBlock> single = texts("Hello\r\n\033&a0R\033&a0CX");
        assertEquals(single.get(1).getX(), combined.get(1).getX(), 0.01f);
        assertEquals(single.get(1).getY(), combined.get(1).getY(), 0.01f);

        // &l2a1O: letter in landscape, as &l1O gives it.
        Document document = new Canvas<DrawingContext>().parse(new ByteArrayInputStream(
                "\033&l2a1OWide".getBytes(StandardCharsets.ISO_8859_1)));
        assertEquals(792f, document.getSheets().get(0).getRoot().getOffsetX(), 0.01f);
        assertEquals(612f, document.getSheets().get(0).getRoot().getOffsetY(), 0.01f);
    }

    @Test
    void textAndRasterFollowDeletedPatterns() throws IOException {
        // *c0Q deletes all patterns, *c1Q the temporary ones.
        List<TextBlock> texts = texts("A\033*c0Q\033*c1QB");
        assertEquals(2, texts.size());
        assertEquals("B", texts.get(1).getParagraphs().get(0).getText());
        assertEquals(1, elements("\033*c0Q\033*r1A\033*b1W\377\033*rB", RasterImage.class).size());
    }
}
