package com.itextpdf.kernel.pdf;

/** Stand-in for iText's PdfCatalog: the document catalog (root) dictionary. */
public class PdfCatalog {
	private final PdfDictionary dictionary;

	PdfCatalog(PdfDictionary dictionary) {
		this.dictionary = dictionary;
	}

	public PdfDictionary getPdfObject() {
		return dictionary;
	}
}
