package com.itextpdf.kernel.pdf;

import com.itextpdf.kernel.exceptions.PdfException;

import java.io.IOException;
import java.io.InputStream;

import org.apache.pdfbox.cos.COSStream;

/** Stand-in for iText's PdfStream, over a PDFBox COSStream. */
public class PdfStream extends PdfDictionary {
	private final COSStream stream;

	PdfStream(COSStream stream) {
		super(stream);
		this.stream = stream;
	}

	/** The stream data with its filters applied. */
	public byte[] getBytes() {
		return getBytes(true);
	}

	/** The decoded data, or with decoded false the bytes as stored. */
	public byte[] getBytes(boolean decoded) {
		try (InputStream in = decoded ? stream.createInputStream() : stream.createRawInputStream()) {
			return in.readAllBytes();
		} catch (IOException e) {
			throw new PdfException("Cannot read stream data: " + e.getMessage(), e);
		}
	}
}
