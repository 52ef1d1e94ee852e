package za.co.dorvilor.easyscan.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import za.co.dorvilor.easyscan.exception.EasyScanException;
import za.co.dorvilor.easyscan.util.EasyScanVars;

class EasyScanTest {

    private static final String FONTS = "/usr/share/fonts/truetype/dejavu";

    @TempDir
    Path dir;

    @AfterEach
    void clearScanner() {
        System.clearProperty("twain.pages");
    }

    /** Page count and the DocumentType entry of a PDF, as "pages/type". */
    private static String pagesAndType(File pdf) throws Exception {
        try (PDDocument document = PDDocument.load(pdf)) {
            return document.getNumberOfPages() + "/" + document.getDocumentInformation().getCustomMetadataValue("DocumentType");
        }
    }

    @Test
    void scanAndConvertPutsEveryFeederPageInOnePdf() throws Exception {
        Path pages = Files.createDirectories(dir.resolve("pages"));
        ImageIO.write(new BufferedImage(300, 400, BufferedImage.TYPE_INT_RGB), "png", pages.resolve("a.png").toFile());
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "jpg", pages.resolve("b.jpg").toFile());
        System.setProperty("twain.pages", pages.toString());
        File out = dir.resolve("scan.pdf").toFile();

        // The whole source name matches, whatever its case.
        EasyScan.main(new String[] {"scanAndConvert", out.getPath(), "stand-in flatbed", "Invoice"});

        assertEquals("2/Invoice", pagesAndType(out));
    }

    @Test
    void customScanAndConvertScansAtTheGivenDpi() throws Exception {
        File out = dir.resolve("custom.pdf").toFile();

        // A part of the source name picks it; with no folder of pages the device gives two A4 pages.
        EasyScan.main(new String[] {"customScanAndConvert", out.getPath(), "100", "Feeder", "Quotation"});

        assertEquals("2/Quotation", pagesAndType(out));
        try (PDDocument document = PDDocument.load(out)) {
            PDImageXObject page = (PDImageXObject) document.getPage(0).getResources()
                    .getXObject(document.getPage(0).getResources().getXObjectNames().iterator().next());
            assertEquals(827, page.getWidth()); // 8.27 inches at 100 dpi
        }
        assertFalse(new File(dir.toFile(), "ES0.jpg").exists()); // pages go to the working folder
    }

    @Test
    void convertSetsATextFileInTheFontsDirectoryFontAndEveryPageOfAnImageFile() throws Exception {
        assumeTrue(new File(FONTS).isDirectory(), "needs fonts-dejavu-core");
        StringBuilder text = new StringBuilder("Statement — Grüße\n");
        for (int i = 0; i < 70; i++) {
            text.append("line ").append(i).append('\n');
        }
        Path txt = Files.writeString(dir.resolve("notes.txt"), text, StandardCharsets.UTF_8);
        File out = dir.resolve("out/notes.pdf").toFile();

        EasyScan.main(new String[] {"convert", txt.toString(), out.getPath(), "Statement", FONTS});

        assertEquals("2/Statement", pagesAndType(out));
        try (PDDocument document = PDDocument.load(out)) {
            COSName font = document.getPage(0).getResources().getFontNames().iterator().next();
            assertEquals("Type0", document.getPage(0).getResources().getFont(font).getSubType());
        }

        // Every page of a multi-page TIFF becomes a page of the PDF, in order.
        File tif = dir.resolve("pages.tif").toFile();
        ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
        try (ImageOutputStream stream = ImageIO.createImageOutputStream(tif)) {
            writer.setOutput(stream);
            writer.prepareWriteSequence(null);
            for (int[] size : new int[][] {{300, 400}, {400, 300}, {200, 500}}) {
                writer.writeToSequence(new IIOImage(new BufferedImage(size[0], size[1], BufferedImage.TYPE_INT_RGB), null, null), null);
            }
            writer.endWriteSequence();
        }
        File pdf = dir.resolve("out/pages.pdf").toFile();
        EasyScan.main(new String[] {"convert", tif.getPath(), pdf.getPath(), "Invoice", FONTS});
        assertEquals("3/Invoice", pagesAndType(pdf));
        try (PDDocument document = PDDocument.load(pdf)) {
            assertTrue(document.getPage(1).getMediaBox().getWidth() > document.getPage(1).getMediaBox().getHeight());
            assertTrue(document.getPage(2).getMediaBox().getWidth() < document.getPage(2).getMediaBox().getHeight());
        }
    }

    @Test
    void convertOfAFileItCannotReadFailsAfterOneRetry() throws Exception {
        Path docx = Files.writeString(dir.resolve("report.final.docx"), "not an image");
        File out = dir.resolve("report.pdf").toFile();

        EasyScanException e = assertThrows(EasyScanException.class,
                () -> EasyScan.main(new String[] {"convert", docx.toString(), out.getPath(), "Invoice", FONTS}));

        assertEquals("Temporary converted PDF could not be found, please try again", e.getMessage());
        assertFalse(out.exists());
    }

    @Test
    void aBareFileNameIsWrittenInTheWorkingDirectory() throws Exception {
        assumeTrue(new File(FONTS).isDirectory(), "needs fonts-dejavu-core");
        Path txt = Files.writeString(dir.resolve("a.txt"), "a");
        File scan = new File("EasyScanTest-scan.pdf");
        File converted = new File("EasyScanTest-convert.pdf");
        try {
            EasyScan.main(new String[] {"scanAndConvert", scan.getName(), "Stand-in Feeder", "Invoice"});
            assertEquals("2/Invoice", pagesAndType(scan.getAbsoluteFile()));
            EasyScan.main(new String[] {"convert", txt.toString(), converted.getName(), "Statement", FONTS});
            assertEquals("1/Statement", pagesAndType(converted.getAbsoluteFile()));
        } finally {
            for (String name : new String[] {scan.getName(), converted.getName(), "ES0.jpg", "ES1.jpg"}) {
                new File(name).delete();
            }
        }
    }

    @Test
    void releaseVersionPrintsTheVersion() throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream console = System.out;
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            EasyScan.main(new String[] {"releaseVersion"});
        } finally {
            System.setOut(console);
        }
        assertEquals(EasyScanVars.EASYSCAN_VERSION + System.lineSeparator() + "hasScanned = " + System.lineSeparator(),
                printed.toString(StandardCharsets.UTF_8));
    }

    @Test
    void anUnknownDocumentTypeIsRefused() throws Exception {
        Path txt = Files.writeString(dir.resolve("a.txt"), "a");
        String[][] calls = {
            {"scanAndConvert", dir.resolve("s.pdf").toString(), "", "Bogus"},
            {"customScanAndConvert", dir.resolve("s.pdf").toString(), "150", "", "invoice"},
            {"convert", txt.toString(), dir.resolve("s.pdf").toString(), "Bogus", FONTS}};
        for (String[] call : calls) {
            EasyScanException e = assertThrows(EasyScanException.class, () -> EasyScan.main(call));
            assertEquals("Unknown document type", e.getMessage());
        }
        assertFalse(dir.resolve("s.pdf").toFile().exists());
    }
}
