package com.itextpdf.kernel.pdf;

import org.apache.pdfbox.cos.COSName;

/** Stand-in for iText's PdfName, over a PDFBox COSName. */
public class PdfName {
	public static final PdfName Names = new PdfName(COSName.NAMES);
	public static final PdfName EmbeddedFiles = new PdfName(COSName.EMBEDDED_FILES);
	public static final PdfName EF = new PdfName(COSName.EF);

	final COSName name;

	/**
	 * iText also has a public PdfName(String) constructor; in this stub names are made only from a
	 * PDFBox COSName.
	 */
	PdfName(COSName name) {
		this.name = name;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof PdfName && ((PdfName) o).name.equals(name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public String toString() {
		return "/" + name.getName();
	}
}
