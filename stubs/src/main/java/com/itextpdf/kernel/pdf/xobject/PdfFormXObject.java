/*
 * Wraps a PDFBox form XObject; getWidth and getHeight read its bounding box.
 */
package com.itextpdf.kernel.pdf.xobject;

import com.itextpdf.kernel.geom.Rectangle;

import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.form.PDFormXObject;

/** Stand-in for iText's PdfFormXObject over a PDFBox PDFormXObject. */
public class PdfFormXObject {
	private final PDFormXObject form;

	public PdfFormXObject(PDFormXObject form) {
		this.form = form;
	}

	/** An empty form with the bounding box. */
	public PdfFormXObject(Rectangle bBox) {
		form = new PDFormXObject(new COSStream());
		form.setBBox(new PDRectangle(bBox.getX(), bBox.getY(), bBox.getWidth(), bBox.getHeight()));
		form.setResources(new PDResources());
	}

	public PDFormXObject getPDForm() {
		return form;
	}

	public float getWidth() {
		return form.getBBox().getWidth();
	}

	public float getHeight() {
		return form.getBBox().getHeight();
	}
}
