package com.itextpdf.kernel.pdf.canvas;

import com.itextpdf.io.image.ImageData;
import com.itextpdf.kernel.colors.Color;
import com.itextpdf.kernel.font.PdfFont;
import com.itextpdf.kernel.geom.AffineTransform;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.PdfPage;
import com.itextpdf.kernel.pdf.xobject.PdfFormXObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDFormContentStream;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.util.Matrix;

/**
 * Stand-in for iText's PdfCanvas: writes the drawing operations into a new content stream appended
 * to a page (PDFBox PDPageContentStream), or into a form XObject (PDFormContentStream). The stream
 * is closed when its document is closed.
 */
public class PdfCanvas {
	private static final Map<PDDocument, Map<String, PDImageXObject>> IMAGES = new WeakHashMap<>();

	private final PDDocument document;
	private final PDPageContentStream page;
	private final PDFormContentStream form;

	private interface Op {
		void run() throws IOException;
	}

	public PdfCanvas(PdfPage pdfPage) {
		PdfDocument owner = pdfPage.getDocument();
		document = owner.getPDDocument();
		try {
			page = new PDPageContentStream(document, pdfPage.getPDPage(), PDPageContentStream.AppendMode.APPEND, true, false);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		form = null;
		owner.registerStream(page);
	}

	public PdfCanvas(PdfFormXObject xObject, PdfDocument owner) {
		document = owner.getPDDocument();
		page = null;
		try {
			form = new PDFormContentStream(xObject.getPDForm());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		owner.registerStream(form);
	}

	private PdfCanvas run(Op op) {
		try {
			op.run();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return this;
	}

	public PdfCanvas saveState() {
		return run(() -> { if (page != null) page.saveGraphicsState(); else form.saveGraphicsState(); });
	}

	public PdfCanvas restoreState() {
		return run(() -> { if (page != null) page.restoreGraphicsState(); else form.restoreGraphicsState(); });
	}

	public PdfCanvas setFillColor(Color color) {
		float[] v = color.getColorValue();
		return run(() -> {
			if (v.length == 1) { if (page != null) page.setNonStrokingColor(v[0]); else form.setNonStrokingColor(v[0]); }
			else if (page != null) page.setNonStrokingColor(v[0], v[1], v[2]); else form.setNonStrokingColor(v[0], v[1], v[2]);
		});
	}

	public PdfCanvas setStrokeColor(Color color) {
		float[] v = color.getColorValue();
		return run(() -> {
			if (v.length == 1) { if (page != null) page.setStrokingColor(v[0]); else form.setStrokingColor(v[0]); }
			else if (page != null) page.setStrokingColor(v[0], v[1], v[2]); else form.setStrokingColor(v[0], v[1], v[2]);
		});
	}

	/** Fill colour with red, green and blue from 0 to 1. */
	public PdfCanvas setFillColorRgb(float red, float green, float blue) {
		return run(() -> { if (page != null) page.setNonStrokingColor(red, green, blue); else form.setNonStrokingColor(red, green, blue); });
	}

	public PdfCanvas concatMatrix(double a, double b, double c, double d, double e, double f) {
		Matrix m = new Matrix((float) a, (float) b, (float) c, (float) d, (float) e, (float) f);
		return run(() -> { if (page != null) page.transform(m); else form.transform(m); });
	}

	public PdfCanvas concatMatrix(AffineTransform transform) {
		double[] m = new double[6];
		transform.getMatrix(m);
		return concatMatrix(m[0], m[1], m[2], m[3], m[4], m[5]);
	}

	public PdfCanvas beginText() {
		return run(() -> { if (page != null) page.beginText(); else form.beginText(); });
	}

	public PdfCanvas endText() {
		return run(() -> { if (page != null) page.endText(); else form.endText(); });
	}

	public PdfCanvas setFontAndSize(PdfFont font, float size) {
		return run(() -> { if (page != null) page.setFont(font.getPDFont(), size); else form.setFont(font.getPDFont(), size); });
	}

	/** Moves to the start of the next line, offset from the start of the current one. */
	public PdfCanvas moveText(double x, double y) {
		return run(() -> { if (page != null) page.newLineAtOffset((float) x, (float) y); else form.newLineAtOffset((float) x, (float) y); });
	}

	/** Sets the text matrix to a translation by x, y. */
	public PdfCanvas setTextMatrix(float x, float y) {
		Matrix m = Matrix.getTranslateInstance(x, y);
		return run(() -> { if (page != null) page.setTextMatrix(m); else form.setTextMatrix(m); });
	}

	public PdfCanvas showText(String text) {
		// PDFBox throws IllegalArgumentException for a character the font cannot encode, where
		// iText does not throw.
		return run(() -> { if (page != null) page.showText(text); else form.showText(text); });
	}

	/** Draws the form with its origin at x, y. */
	public PdfCanvas addXObjectAt(PdfFormXObject xObject, float x, float y) {
		Matrix m = Matrix.getTranslateInstance(x, y);
		return run(() -> {
			if (page != null) { page.saveGraphicsState(); page.transform(m); page.drawForm(xObject.getPDForm()); page.restoreGraphicsState(); }
			else { form.saveGraphicsState(); form.transform(m); form.drawForm(xObject.getPDForm()); form.restoreGraphicsState(); }
		});
	}

	/** Draws the image at its own size (one point per pixel) with its lower-left corner at x, y. */
	public PdfCanvas addImageAt(ImageData image, float x, float y, boolean asInline) {
		// asInline is ignored and the image is always drawn as an image XObject, whereas iText
		// writes an inline image when asInline is true.
		return run(() -> {
			PDImageXObject xObject = image(image);
			if (page != null) page.drawImage(xObject, x, y, image.getWidth(), image.getHeight());
			else form.drawImage(xObject, x, y, image.getWidth(), image.getHeight());
		});
	}

	/** One image XObject per document and image source, shared by all pages. */
	private PDImageXObject image(ImageData image) throws IOException {
		synchronized (IMAGES) {
			Map<String, PDImageXObject> images = IMAGES.computeIfAbsent(document, d -> new HashMap<>());
			PDImageXObject xObject = images.get(image.getSource());
			if (xObject == null) {
				xObject = LosslessFactory.createFromImage(document, image.getBufferedImage());
				images.put(image.getSource(), xObject);
			}
			return xObject;
		}
	}
}
