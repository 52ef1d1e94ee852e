package com.itextpdf.kernel.pdf;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSStream;

/** Stand-in for iText's PdfArray, over a PDFBox COSArray. */
public class PdfArray {
	private final COSArray array;

	PdfArray(COSArray array) {
		this.array = array;
	}

	public int size() {
		return array.size();
	}

	/** The entry at the index as a dictionary, or null when it is something else. */
	public PdfDictionary getAsDictionary(int index) {
		COSBase value = array.getObject(index);
		return value instanceof COSDictionary && !(value instanceof COSStream) ? new PdfDictionary((COSDictionary) value) : null;
	}

	public void clear() {
		array.clear();
	}
}
