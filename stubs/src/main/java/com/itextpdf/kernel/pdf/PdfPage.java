package com.itextpdf.kernel.pdf;

import com.itextpdf.kernel.geom.Rectangle;
import com.itextpdf.kernel.pdf.xobject.PdfFormXObject;

import java.io.IOException;

import org.apache.pdfbox.multipdf.LayerUtility;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

/** Stand-in for iText's PdfPage over a PDFBox PDPage. */
public class PdfPage {
	private final PdfDocument document;
	private final PDPage page;

	PdfPage(PdfDocument document, PDPage page) {
		this.document = document;
		this.page = page;
	}

	public PDPage getPDPage() {
		return page;
	}

	public PdfDocument getDocument() {
		return document;
	}

	/** The media box. */
	public Rectangle getPageSize() {
		PDRectangle box = page.getMediaBox();
		return new Rectangle(box.getLowerLeftX(), box.getLowerLeftY(), box.getWidth(), box.getHeight());
	}

	/** The media box as displayed: width and height swapped for /Rotate 90 or 270. */
	public Rectangle getPageSizeWithRotation() {
		Rectangle size = getPageSize();
		if (page.getRotation() % 180 != 0) {
			return new Rectangle(size.getY(), size.getX(), size.getHeight(), size.getWidth());
		}
		return size;
	}

	/** The page's content and resources as a form XObject of the target document. */
	public PdfFormXObject copyAsFormXObject(PdfDocument toDocument) throws IOException {
		document.checkFullPermission();
		return new PdfFormXObject(new LayerUtility(toDocument.getPDDocument()).importPageAsForm(document.getPDDocument(), page));
	}
}
