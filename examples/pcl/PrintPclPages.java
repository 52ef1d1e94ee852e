/*
 * Reads a PCL file into a Document before printing anything, then walks the sheets in order.
 * describe labels each element by its runtime type and keeps one shared position format for every
 * label.
 */
package pcl;

import aspose.pcl.canvas.Canvas;
import aspose.pcl.document.Document;
import aspose.pcl.document.Element;
import aspose.pcl.document.Page;
import aspose.pcl.document.Paragraph;
import aspose.pcl.document.RasterImage;
import aspose.pcl.document.Sheet;
import aspose.pcl.document.TextBlock;
import aspose.pcl.writer.DrawingContext;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Example for the 004 library: parses the PCL file named on the command line and prints each
 * sheet with its elements (position and size in points, and the text of text blocks).
 */
public class PrintPclPages {

    public static void main(String[] args) throws Exception {
        // Exactly one argument is required; exit status 2 reports wrong usage before any file is
        // opened.
        if (args.length != 1) {
            System.err.println("usage: PrintPclPages <file.pcl>");
            System.exit(2);
        }
        Document document;
        // The stream is closed as soon as parse returns, so the whole Document exists before
        // output starts; parse errors leave main as exceptions.
        try (InputStream in = new BufferedInputStream(new FileInputStream(args[0]))) {
            document = new Canvas<DrawingContext>().parse(in);
        }
        int number = 0;
        for (Sheet sheet : document.getSheets()) {
            // Sheets are numbered from 1, since the counter is incremented before it is printed.
            System.out.println("sheet " + (++number) + ": " + sheet.getElements().size() + " elements");
            for (Element element : sheet.getElements()) {
                System.out.println("  " + describe(element));
            }
        }
    }

    private static String describe(Element element) {
        // Built once up front, e.g. "at (18.0, 36.0) size 72.0 x 12.0", so every branch reports
        // the same one-decimal format.
        String where = String.format("at (%.1f, %.1f) size %.1f x %.1f",
                element.getX(), element.getY(), element.getWidth(), element.getHeight());
        if (element instanceof TextBlock) {
            TextBlock block = (TextBlock) element;
            // A section-start block marks a boundary and holds no text, so it is reported without
            // a position.
            if (block.isSectionStart()) {
                return "section start";
            }
            StringBuilder text = new StringBuilder("text " + where);
            // Paragraphs are quoted one after another on the same line, and a font summary such as
            // "[name 14.0pt underlined]" follows only when the paragraph has a font.
            for (Paragraph paragraph : block.getParagraphs()) {
                text.append(" \"").append(paragraph.getText()).append('"');
                if (paragraph.getFont() != null) {
                    text.append(String.format(" [%s %.1fpt%s]", paragraph.getFont().getName(),
                            paragraph.getFont().getPointSize(),
                            paragraph.getFont().hasUnderline() ? " underlined" : ""));
                }
            }
            return text.toString();
        }
        // Checks run in this order, so an element matching several types gets the first label that
        // applies.
        if (element instanceof RasterImage) {
            return "raster image " + where;
        }
        if (element instanceof Page) {
            Page page = (Page) element;
            return "vector page " + where + ", " + page.getShapes().size() + " shapes, "
                    + page.getTexts().size() + " labels";
        }
        // Any other element kind still prints, labelled with its simple class name.
        return element.getClass().getSimpleName() + " " + where;
    }
}
