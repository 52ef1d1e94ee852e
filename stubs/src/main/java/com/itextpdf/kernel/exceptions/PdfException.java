package com.itextpdf.kernel.exceptions;

/** Stand-in for iText's PdfException: the unchecked error of the PDFBox-based iText stand-ins. */
public class PdfException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public PdfException(String message) {
		super(message);
	}

	public PdfException(String message, Throwable cause) {
		super(message, cause);
	}
}
