package com.aspose.pdf.facades;

import com.aspose.pdf.Document;
import com.aspose.pdf.PageSize;

import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.util.Matrix;

/**
 * Stand-in for Aspose.PDF's PdfPageEditor facade: sets the page size of every page, scales the
 * content by the zoom and places it by the alignments (horizontal 1 left, 2 centre, 3 right;
 * vertical 1 top, 2 centre, 3 bottom; unset: lower-left corner), with PDFBox.
 */
public class PdfPageEditor {
	private Document document;
	private PageSize pageSize;
	private float zoom = 1f;
	private int horizontalAlignment;
	private int verticalAlignment;

	public void bindPdf(String inputFile) {
		document = new Document(inputFile);
	}

	public void bindPdf(String inputFile, String password) {
		document = new Document(inputFile, password);
	}

	/** The size of the first page. */
	public PageSize getPageSize() {
		PDRectangle box = document.getPDDocument().getPage(0).getMediaBox();
		return new PageSize(box.getWidth(), box.getHeight());
	}

	public void setPageSize(PageSize pageSize) {
		this.pageSize = pageSize;
	}

	public void setZoom(float zoom) {
		this.zoom = zoom;
	}

	public void setHorizontalAlignment(int alignment) {
		this.horizontalAlignment = alignment;
	}

	public void setVerticalAlignmentType(int alignment) {
		this.verticalAlignment = alignment;
	}

	public void save(String outputFile) {
		for (PDPage page : document.getPDDocument().getPages()) {
			PDRectangle box = page.getMediaBox();
			float nw = pageSize == null ? box.getWidth() : pageSize.getWidth();
			float nh = pageSize == null ? box.getHeight() : pageSize.getHeight();
			float cw = box.getWidth() * zoom;
			float ch = box.getHeight() * zoom;
			float x = horizontalAlignment == 2 ? (nw - cw) / 2 : horizontalAlignment == 3 ? nw - cw : 0;
			float y = verticalAlignment == 1 ? nh - ch : verticalAlignment == 2 ? (nh - ch) / 2 : 0;
			PdfFileEditor.transformContent(document.getPDDocument(), page,
					new Matrix(zoom, 0, 0, zoom, x - box.getLowerLeftX() * zoom, y - box.getLowerLeftY() * zoom));
			PDRectangle newBox = new PDRectangle(nw, nh);
			page.setMediaBox(newBox);
			page.setCropBox(newBox);
		}
		document.save(outputFile);
		document.close();
	}

	public void close() {
		if (document != null) {
			document.close();
		}
	}
}
