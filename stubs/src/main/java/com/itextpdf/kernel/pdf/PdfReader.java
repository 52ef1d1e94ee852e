package com.itextpdf.kernel.pdf;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in for iText's PdfReader: holds the bytes of the PDF file (read at once, so the file may
 * be overwritten afterwards), the password and the "unethical reading" flag that a PdfDocument
 * takes over when it is opened on this reader.
 */
public class PdfReader {
	final byte[] bytes;
	final byte[] password;
	boolean unethicalReading;

	public PdfReader(String filename) throws IOException {
		this(filename, new ReaderProperties());
	}

	public PdfReader(String filename, ReaderProperties properties) throws IOException {
		this.bytes = Files.readAllBytes(Paths.get(filename));
		this.password = properties.password;
	}

	/** Read documents whose owner password is not known, ignoring their permissions. */
	public PdfReader setUnethicalReading(boolean unethicalReading) {
		this.unethicalReading = unethicalReading;
		return this;
	}

	public void close() {
	}
}
