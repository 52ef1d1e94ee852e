/*
 * Creates a one-page PDF at a fixed path on a landscape B5 page and stamps light gray text, turned
 * 45 degrees, in its middle. The text is first drawn on a square form XObject whose side is the
 * text width at 72 points. That XObject is then placed centered on page 1.
 */
package code;

import com.itextpdf.kernel.colors.Color;
import com.itextpdf.kernel.colors.DeviceGray;
import com.itextpdf.kernel.font.PdfFont;
import com.itextpdf.kernel.font.PdfFontFactory;
import com.itextpdf.kernel.geom.PageSize;
import com.itextpdf.kernel.geom.Rectangle;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.PdfWriter;
import com.itextpdf.kernel.pdf.canvas.PdfCanvas;
import com.itextpdf.kernel.pdf.xobject.PdfFormXObject;
import com.itextpdf.layout.Document;

import java.io.File;
import java.io.IOException;

/* Draws a watermark rotated by 45 degrees at the center of the page */
public class TextInCenterAt45Degrees {

    public static void main(String[] args) throws IOException {
        String pdfFilePath ="F:\\1.pdf";
        File file = new File(pdfFilePath);
        PdfDocument pdfDoc = new PdfDocument(new PdfWriter(pdfFilePath));
        Document document = new Document(pdfDoc);
        		// Rotating B5 swaps its width and height; this default size is reused for the
        		// centering math.
        		pdfDoc.setDefaultPageSize(PageSize.B5.rotate());
        		pdfDoc.addNewPage(PageSize.B5.rotate());
       String watermarkText = "JavaMadeSoEasy";
        PdfFont font = PdfFontFactory.createFont("Times-Roman");
        String text = watermarkText;
        Color lightGray = new DeviceGray(0.75f);
        float textWidth = font.getWidth(text, 72);
        
        PdfFormXObject xObject = new PdfFormXObject(
                new Rectangle(0, 0, textWidth, textWidth));
        PdfCanvas canvas = new PdfCanvas(xObject, pdfDoc);
        canvas.saveState();
        canvas.setFillColor(lightGray);
        canvas.setStrokeColor(lightGray);
        // With cos and sin of 45 degrees both about 0.707, (x, y) maps to (0.707x + 0.707y,
        // -0.707x + 0.707y), a clockwise turn about the XObject origin.
        canvas.concatMatrix(Math.cos(Math.PI / 4), -Math.sin(Math.PI / 4), Math.sin(Math.PI / 4), Math.cos(Math.PI / 4), 0, 0);

        // This is textWidth divided by the square root of 2. For textWidth 500 it is about 353.6,
        // giving x = 353.6 - 500 - 35 = -181.4 and y = 353.6 - 72 + 35 = 316.6 in the rotated
        // coordinates.
        float legAInPoints = (float) Math.sqrt((Math.pow(textWidth, 2) / 2));
        System.out.println(legAInPoints);
        float textHeight = 72;
        float x = legAInPoints - textWidth-35;
        float y = legAInPoints - textHeight+35;
        canvas.beginText()
                .setFontAndSize(font, 60)
                .setTextMatrix(x, y)
                .showText(text)
                .endText();
        canvas.restoreState();        
        // Add watermark to the first page
        int numberOfPages = 10;
            PdfCanvas pageCanvas = new PdfCanvas(pdfDoc.getPage(1));
            float pageWidth = pdfDoc.getDefaultPageSize().getWidth();
            float pageHeight = pdfDoc.getDefaultPageSize().getHeight();
            float watermarkWidth = xObject.getWidth();
            float watermarkHeight = xObject.getHeight();
            // Subtracting the XObject size before halving puts the square's center on the page
            // center.
            float xCenter = (pageWidth - watermarkWidth) / 2;
            float yCenter = (pageHeight - watermarkHeight) / 2;
            pageCanvas.addXObjectAt(xObject, xCenter, yCenter);
                    document.close();

        System.out.println("PDF created in >> " + pdfFilePath);
    }
}
