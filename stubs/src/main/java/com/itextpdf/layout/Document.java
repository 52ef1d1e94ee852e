package com.itextpdf.layout;

import com.itextpdf.kernel.pdf.PdfDocument;

import java.io.IOException;
import java.io.UncheckedIOException;

/** Stand-in for iText's layout Document: closing it closes (and so writes) the PdfDocument. */
public class Document {
	private final PdfDocument pdfDocument;

	public Document(PdfDocument pdfDocument) {
		this.pdfDocument = pdfDocument;
	}

	public void close() {
		try {
			pdfDocument.close();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
