package com.itextpdf.kernel.pdf;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Stand-in for iText's PdfWriter: the output stream (and encryption) a PdfDocument is saved to. */
public class PdfWriter {
	final OutputStream out;
	final WriterProperties properties;

	public PdfWriter(String filename) throws FileNotFoundException {
		this(new FileOutputStream(filename), new WriterProperties());
	}

	public PdfWriter(OutputStream out, WriterProperties properties) {
		this.out = out;
		this.properties = properties;
	}

	public void close() throws IOException {
		out.close();
	}
}
