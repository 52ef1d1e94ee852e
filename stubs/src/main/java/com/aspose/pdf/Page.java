package com.aspose.pdf;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.pdmodel.graphics.state.PDExtendedGraphicsState;

/** Stand-in for Aspose.PDF's Page over a PDFBox PDPage. */
public class Page {
	private final PDDocument doc;
	private final PDPage page;

	Page(PDDocument doc, PDPage page) {
		this.doc = doc;
		this.page = page;
	}

	PDDocument getPDDocument() {
		return doc;
	}

	PDPage getPDPage() {
		return page;
	}

	/** The media box; with considerRotation, width and height swapped for /Rotate 90 or 270. */
	public Rectangle getPageRect(boolean considerRotation) {
		PDRectangle box = page.getMediaBox();
		if (considerRotation && page.getRotation() % 180 != 0) {
			return new Rectangle(box.getLowerLeftY(), box.getLowerLeftX(), box.getUpperRightY(), box.getUpperRightX());
		}
		return new Rectangle(box.getLowerLeftX(), box.getLowerLeftY(), box.getUpperRightX(), box.getUpperRightY());
	}

	/**
	 * Draws the image at its own size, placed by the stamp's alignments (1 left/top, 2 centre,
	 * 3 right/bottom; otherwise at the indents), with its opacity; a background stamp goes under
	 * the page content.
	 */
	public void addStamp(ImageStamp stamp) {
		try {
			PDImageXObject image = PDImageXObject.createFromFile(stamp.getFile(), doc);
			PDRectangle box = page.getMediaBox();
			float w = image.getWidth();
			float h = image.getHeight();
			float x = box.getLowerLeftX() + (float) stamp.getXIndent();
			float y = box.getLowerLeftY() + (float) stamp.getYIndent();
			switch (stamp.getHorizontalAlignment()) {
			case 1: x = box.getLowerLeftX(); break;
			case 2: x = box.getLowerLeftX() + (box.getWidth() - w) / 2; break;
			case 3: x = box.getUpperRightX() - w; break;
			default: break;
			}
			switch (stamp.getVerticalAlignment()) {
			case 1: y = box.getUpperRightY() - h; break;
			case 2: y = box.getLowerLeftY() + (box.getHeight() - h) / 2; break;
			case 3: y = box.getLowerLeftY(); break;
			default: break;
			}
			PDPageContentStream.AppendMode mode = stamp.getBackground() ? PDPageContentStream.AppendMode.PREPEND
					: PDPageContentStream.AppendMode.APPEND;
			try (PDPageContentStream cs = new PDPageContentStream(doc, page, mode, true, !stamp.getBackground())) {
				cs.saveGraphicsState();
				PDExtendedGraphicsState gs = new PDExtendedGraphicsState();
				gs.setNonStrokingAlphaConstant((float) stamp.getOpacity());
				cs.setGraphicsStateParameters(gs);
				cs.drawImage(image, x, y, w, h);
				cs.restoreGraphicsState();
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
