package aspose.pcl.canvas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import aspose.pcl.command.Command;
import aspose.pcl.document.Document;
import aspose.pcl.document.Element;
import aspose.pcl.document.Paragraph;
import aspose.pcl.document.RasterImage;
import aspose.pcl.document.Sheet;
import aspose.pcl.document.TextBlock;
import aspose.pcl.exception.InvalidEscapeSequenceException;
import aspose.pcl.parser.EscapeSequenceParser;
import aspose.pcl.writer.DrawingContext;
import aspose.pcl.writer.PclWriter;

import java.awt.Font;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Parses PCL byte streams through the driver and checks the pages it builds. Positions are in
 * points: the letter page's logical page starts 18 points from the left edge, and the default
 * top margin puts PCL row 0 36 points from the top.
 */
class CanvasTest {

    private static Document parse(String pcl) throws IOException {
        byte[] bytes = pcl.getBytes(StandardCharsets.ISO_8859_1);
        return new Canvas<DrawingContext>().parse(new ByteArrayInputStream(bytes));
    }

    /** The text blocks of a sheet that hold text (section markers left out). */
    private static List<TextBlock> texts(Sheet sheet) {
        List<TextBlock> blocks = new ArrayList<>();
        for (Element element : sheet.getElements()) {
            if (element instanceof TextBlock && !element.isSectionStart()) {
                blocks.add((TextBlock) element);
            }
        }
        return blocks;
    }

    private static Paragraph paragraph(TextBlock block) {
        assertEquals(1, block.getParagraphs().size());
        return block.getParagraphs().get(0);
    }

    @Test
    void textWithFontSelectionCursorMovesAndPageBreaks() throws IOException {
        Document document = parse("\033E\033(s1p14v3b4148THello\r\n"
                + "\033*p300x400YWorld\033&a10L\r\n"
                + "\033&d0DNext line\033&d@\f"
                + "Second page\f");

        assertEquals(2, document.getSheets().size());
        List<TextBlock> first = texts(document.getSheets().get(0));
        assertEquals(3, first.size());

        Paragraph hello = paragraph(first.get(0));
        assertEquals("Hello", hello.getText());
        assertEquals(14f, hello.getFont().getPointSize(), 0.01f);
        assertEquals(Font.BOLD, hello.getFont().getStyle() & Font.BOLD);
        assertEquals(18f, first.get(0).getX(), 0.01f);

        // *p300x400Y: one inch right of the logical page, 400 units (96 points) below row 0.
        TextBlock world = first.get(1);
        assertEquals("World", paragraph(world).getText());
        assertEquals(18f + 72f, world.getX(), 0.01f);
        // Both blocks hang the same ascent above their baselines: 36 + 3/4 * 12 and 36 + 96.
        assertEquals(96f - 9f, world.getY() - first.get(0).getY(), 0.01f);

        // CR returns to the left margin (column 10 of 7.2 points), LF moves down.
        TextBlock next = first.get(2);
        assertEquals("Next line", paragraph(next).getText());
        assertTrue(paragraph(next).getFont().hasUnderline());
        assertEquals(18f + 72f, next.getX(), 0.01f);
        assertTrue(next.getY() > world.getY());

        // FF starts a new sheet at the top; the space keeps the run in one paragraph.
        List<TextBlock> second = texts(document.getSheets().get(1));
        assertEquals(1, second.size());
        assertEquals("Second page", paragraph(second.get(0)).getText());
        assertEquals(first.get(0).getY(), second.get(0).getY(), 0.01f);
        assertNotNull(document.getSheets().get(1).getRoot());
    }

    @Test
    void combinedFontSelectionKeepsAFractionalPointSize() throws IOException {
        // Height and typeface together go through the combined setter, which takes the size as
        // given.
        List<TextBlock> blocks = texts(parse("\033(s1p10.5v3THalf").getSheets().get(0));
        assertEquals(10.5f, paragraph(blocks.get(0)).getFont().getPointSize(), 0.01f);
    }

    @Test
    void combinedFontSelectionWithoutSpacingKeepsTheCurrentSpacing() throws IOException {
        // The commands run on a writer of their own, so that its font's spacing can be read:
        // spacing 0 is fixed, 1 proportional, and the second command gives none.
        for (String spacing : new String[] {"0", "1"}) {
            Canvas<DrawingContext> queue = new Canvas<DrawingContext>();
            EscapeSequenceParser parser = new EscapeSequenceParser(queue);
            InputStream in = new ByteArrayInputStream(("\033(s" + spacing + "p12v3T\033(s14v3T")
                    .getBytes(StandardCharsets.ISO_8859_1));
            for (int c = in.read(); c != -1; c = in.read()) {
                parser.handleEscape(c, in);
            }
            PclWriter writer = new PclWriter();
            for (Command command : new ArrayList<Command>(queue.get())) {
                command.execute(writer);
            }
            assertEquals(spacing.equals("1"), writer.resolveFont(true).isOpaque());
            assertEquals(14f, writer.resolveFont(true).getSize(), 0.01f);
        }
    }

    @Test
    void pjlLinesAreSkippedAndOtherAtSignsAreText() throws IOException {
        Document document = parse("\033%-12345X@PJL ENTER LANGUAGE=PCL\r\n"
                + "\033Email@host\033%-12345X");

        assertEquals(1, document.getSheets().size());
        List<TextBlock> blocks = texts(document.getSheets().get(0));
        StringBuilder text = new StringBuilder();
        for (TextBlock block : blocks) {
            text.append(paragraph(block).getText());
        }
        assertEquals("mail@host", text.toString());
    }

    @Test
    void landscapeOrientationTurnsTheSheet() throws IOException {
        Document document = parse("\033&l1OWide");

        assertEquals(1, document.getSheets().size());
        Sheet sheet = document.getSheets().get(0);
        assertEquals(792f, sheet.getRoot().getOffsetX(), 0.01f);
        assertEquals(612f, sheet.getRoot().getOffsetY(), 0.01f);
        assertEquals("Wide", paragraph(texts(sheet).get(0)).getText());
    }

    @Test
    void combinedPageFormatTruncatesAFractionalOrientation() throws IOException {
        Sheet sheet = parse("\033&l1.0o6DWide").getSheets().get(0);
        assertEquals(792f, sheet.getRoot().getOffsetX(), 0.01f);
        assertEquals(612f, sheet.getRoot().getOffsetY(), 0.01f);
    }

    @Test
    void escapeFollowedByAControlByteIsRejected() {
        InvalidEscapeSequenceException thrown = assertThrows(InvalidEscapeSequenceException.class,
                () -> parse("Text\033\001more"));
        assertTrue(thrown.getMessage().contains("1"));
    }

    @Test
    void aFailingCommandEndsTheParseWithAnError() {
        // Popping a cursor position that was never pushed fails in the writer's thread; the
        // driver still stops and reports it.
        IOException thrown = assertThrows(IOException.class, () -> parse("\033&f1SText"));
        assertTrue(thrown.getCause() instanceof IndexOutOfBoundsException);
    }

    @Test
    void emptyInputGivesNoSheets() throws IOException {
        assertEquals(0, parse("").getSheets().size());
    }

    @Test
    void twoBitPalettesHoldAFourthColour() throws IOException {
        // *v6W: CMY, then RGB, indexed by pixel, 2 bits an index; the raster byte holds 3, 2, 1, 0.
        String raster = "\033*t300R\033*r4S\033*r0A\033*b0M\033*b1W\344\033*rB";
        Sheet cmy = parse("\033*v6W\001\001\002\010\010\010" + raster).getSheets().get(0);
        Sheet rgb = parse("\033*v6W\000\001\002\010\010\010" + raster).getSheets().get(0);

        // cyan + magenta is blue, red + green is yellow
        assertEquals(0xFF0000FF, ((RasterImage) cmy.getElements().get(1)).getImage().getRGB(0, 0));
        assertEquals(0xFFFFFF00, ((RasterImage) rgb.getElements().get(1)).getImage().getRGB(0, 0));
    }

    @Test
    void hpglPenCountReadsEveryDigit() throws IOException {
        // NP32 makes room for 32 pens, so pen 5 takes a colour (NP3 left two).
        Document document = parse("\033%1BIN;NP32;PC5,0,0,255;SP5;PD100,100;\033%0A");
        assertEquals(1, document.getSheets().size());
    }
}
