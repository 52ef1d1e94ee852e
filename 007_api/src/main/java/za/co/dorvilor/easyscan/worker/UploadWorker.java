package za.co.dorvilor.easyscan.worker;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.pdmodel.graphics.image.JPEGFactory;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

import za.co.dorvilor.easyscan.util.EasyScanUtil;

/**
 * Converts scanned pages or a single file into a PDF in the working folder, recording the
 * document type in the PDF's information under "DocumentType". It works locally only.
 */
public class UploadWorker
{
    private static final float MARGIN = 50f;
    private static final float FONT_SIZE = 11f;
    private static final float LEADING = 14f;

    /**
     * @param ext the extension of the input: "jpg" for scanned pages, else that of the file
     * @param inputStream the content of the file to convert, or null for scanned pages
     * @param pdfName the name of the PDF made in the working folder
     * @param sourcePath the file to convert, or null for scanned pages
     * @param fileNames the images to put one a page (the scanned pages, or the file itself)
     * @param documentType the document type recorded in the PDF
     * @return the PDF made, or null when the kind of file cannot be converted
     */
    public File convertPDF(String ext, InputStream inputStream, String pdfName, String sourcePath, ArrayList<String> fileNames, String documentType) throws Exception
    {
        String extension = ext.toLowerCase(Locale.ROOT);
        PDDocument document;
        if (extension.equals("pdf")) {
            document = inputStream != null ? PDDocument.load(inputStream) : PDDocument.load(new File(sourcePath));
        } else {
            document = new PDDocument();
            try {
                if (extension.equals("txt")) {
                    addText(document, inputStream != null ? inputStream : new FileInputStream(sourcePath));
                } else {
                    for (String fileName : fileNames) {
                        if (!addImage(document, new File(fileName), extension)) {
                            document.close();
                            return null;
                        }
                    }
                }
            } catch (Exception e) {
                document.close();
                throw e;
            }
        }
        File pdf = new File(new EasyScanUtil().getWorkingFolder() + pdfName);
        try {
            document.getDocumentInformation().setCustomMetadataValue("DocumentType", documentType);
            document.save(pdf);
        } finally {
            document.close();
        }
        return pdf;
    }

    /**
     * Puts each image of the file (every page of a multi-page file, in order) on an A4 page of
     * its own orientation, scaled to fit.
     * @return false when the file is no image ImageIO can read
     */
    private boolean addImage(PDDocument document, File file, String extension) throws IOException
    {
        if (extension.equals("jpg") || extension.equals("jpeg")) {
            try (FileInputStream in = new FileInputStream(file)) {
                addPage(document, JPEGFactory.createFromStream(document, in));
            }
            return true;
        }
        try (ImageInputStream in = ImageIO.createImageInputStream(file)) {
            Iterator<ImageReader> readers = in == null ? null : ImageIO.getImageReaders(in);
            if (readers == null || !readers.hasNext()) {
                return false;
            }
            ImageReader reader = readers.next();
            try {
                reader.setInput(in);
                int pages = reader.getNumImages(true);
                for (int i = 0; i < pages; i++) {
                    addPage(document, LosslessFactory.createFromImage(document, reader.read(i)));
                }
            } finally {
                reader.dispose();
            }
        }
        return true;
    }

    private void addPage(PDDocument document, PDImageXObject image) throws IOException
    {
        PDRectangle size = image.getWidth() > image.getHeight()
                ? new PDRectangle(PDRectangle.A4.getHeight(), PDRectangle.A4.getWidth()) : PDRectangle.A4;
        PDPage page = new PDPage(size);
        document.addPage(page);
        float scale = Math.min(size.getWidth() / image.getWidth(), size.getHeight() / image.getHeight());
        float width = image.getWidth() * scale;
        float height = image.getHeight() * scale;
        try (PDPageContentStream content = new PDPageContentStream(document, page)) {
            content.drawImage(image, (size.getWidth() - width) / 2, (size.getHeight() - height) / 2, width, height);
        }
    }

    /**
     * Sets UTF-8 text on A4 pages, wrapping long lines, in the regular TrueType font of the fonts
     * directory (of its .ttf files, the one with the shortest name, as "DejaVuSans.ttf").
     */
    private void addText(PDDocument document, InputStream inputStream) throws IOException
    {
        String fontDirectory = new EasyScanUtil().getFontDirectory();
        File[] fonts = fontDirectory == null ? null
                : new File(fontDirectory).listFiles((dir, name) -> name.toLowerCase(Locale.ROOT).endsWith(".ttf"));
        if (fonts == null || fonts.length == 0) {
            throw new IOException("No TrueType font found in the fonts directory " + fontDirectory);
        }
        Arrays.sort(fonts, Comparator.comparing((File f) -> f.getName().length()).thenComparing(File::getName));
        PDFont font = PDType0Font.load(document, fonts[0]);

        String text = new String(inputStream.readAllBytes(), StandardCharsets.UTF_8)
                .replace("\t", "    ").replaceAll("[\\p{Cntrl}&&[^\n]]", "");
        float width = PDRectangle.A4.getWidth() - 2 * MARGIN;
        List<String> lines = new ArrayList<>();
        for (String line : text.split("\n", -1)) {
            while (font.getStringWidth(line) / 1000 * FONT_SIZE > width) {
                int end = line.length() - 1;
                while (end > 1 && font.getStringWidth(line.substring(0, end)) / 1000 * FONT_SIZE > width) {
                    end--;
                }
                int space = line.lastIndexOf(' ', end);
                if (space > 0) {
                    end = space;
                }
                lines.add(line.substring(0, end));
                line = line.substring(end).replaceFirst("^ +", "");
            }
            lines.add(line);
        }

        int perPage = (int) ((PDRectangle.A4.getHeight() - 2 * MARGIN) / LEADING);
        for (int first = 0; first < lines.size(); first += perPage) {
            PDPage page = new PDPage(PDRectangle.A4);
            document.addPage(page);
            try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                content.beginText();
                content.setFont(font, FONT_SIZE);
                content.setLeading(LEADING);
                content.newLineAtOffset(MARGIN, PDRectangle.A4.getHeight() - MARGIN - FONT_SIZE);
                for (String line : lines.subList(first, Math.min(first + perPage, lines.size()))) {
                    content.showText(line);
                    content.newLine();
                }
                content.endText();
            }
        }
    }
}
