package com.itextpdf.kernel.pdf;

import org.apache.pdfbox.cos.COSString;

/** Stand-in for iText's PdfString, over a PDFBox COSString; toString gives the text. */
public class PdfString {
	private final COSString string;

	PdfString(COSString string) {
		this.string = string;
	}

	@Override
	public String toString() {
		return string.getString();
	}
}
