package com.itextpdf.kernel.exceptions;

/**
 * Stand-in for iText's BadPasswordException: thrown when a PDF cannot be opened with the given
 * password, or when a document opened without the owner password is copied from without
 * "unethical reading".
 */
public class BadPasswordException extends PdfException {
	private static final long serialVersionUID = 1L;

	public BadPasswordException(String message) {
		super(message);
	}
}
