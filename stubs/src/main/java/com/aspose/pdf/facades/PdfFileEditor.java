package com.aspose.pdf.facades;

import com.aspose.pdf.Document;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.util.Matrix;

/**
 * Stand-in for Aspose.PDF's PdfFileEditor facade: resizeContents shrinks each page's content into
 * the margins, keeping the page size (PDFBox content streams).
 */
public class PdfFileEditor implements IPdfFileEditor {

	public boolean resizeContents(Document document, ContentsResizeParameters parameters) {
		PDDocument doc = document.getPDDocument();
		for (PDPage page : doc.getPages()) {
			PDRectangle box = page.getMediaBox();
			double w = box.getWidth();
			double h = box.getHeight();
			double left = value(parameters.leftMargin, w);
			double right = value(parameters.rightMargin, w);
			double top = value(parameters.topMargin, h);
			double bottom = value(parameters.bottomMargin, h);
			double cw = parameters.contentsWidth != null ? parameters.contentsWidth.toPoints(w) : w - left - right;
			double ch = parameters.contentsHeight != null ? parameters.contentsHeight.toPoints(h) : h - top - bottom;
			transformContent(doc, page, new Matrix((float) (cw / w), 0, 0, (float) (ch / h),
					(float) (box.getLowerLeftX() * (1 - cw / w) + left), (float) (box.getLowerLeftY() * (1 - ch / h) + bottom)));
		}
		return true;
	}

	private static double value(ContentsResizeValue value, double side) {
		return value == null ? 0 : value.toPoints(side);
	}

	/** Puts the page's existing content under the matrix. */
	static void transformContent(PDDocument doc, PDPage page, Matrix matrix) {
		try {
			try (PDPageContentStream before = new PDPageContentStream(doc, page, PDPageContentStream.AppendMode.PREPEND, true)) {
				before.saveGraphicsState();
				before.transform(matrix);
			}
			try (PDPageContentStream after = new PDPageContentStream(doc, page, PDPageContentStream.AppendMode.APPEND, true)) {
				after.restoreGraphicsState();
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
