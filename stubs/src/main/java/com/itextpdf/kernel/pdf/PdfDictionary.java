package com.itextpdf.kernel.pdf;

import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.cos.COSString;

/** Stand-in for iText's PdfDictionary, over a PDFBox COSDictionary (indirect objects resolved). */
public class PdfDictionary {
	final COSDictionary dict;

	PdfDictionary(COSDictionary dict) {
		this.dict = dict;
	}

	public PdfDictionary getAsDictionary(PdfName key) {
		COSBase value = dict.getDictionaryObject(key.name);
		return value instanceof COSDictionary && !(value instanceof COSStream) ? new PdfDictionary((COSDictionary) value) : null;
	}

	public PdfArray getAsArray(PdfName key) {
		COSBase value = dict.getDictionaryObject(key.name);
		return value instanceof COSArray ? new PdfArray((COSArray) value) : null;
	}

	public PdfStream getAsStream(PdfName key) {
		COSBase value = dict.getDictionaryObject(key.name);
		return value instanceof COSStream ? new PdfStream((COSStream) value) : null;
	}

	public PdfString getAsString(PdfName key) {
		COSBase value = dict.getDictionaryObject(key.name);
		return value instanceof COSString ? new PdfString((COSString) value) : null;
	}

	/**
	 * Returns a new set, so removing from it leaves the dictionary unchanged, unlike iText, whose
	 * keySet is a view of the dictionary's map.
	 */
	public Set<PdfName> keySet() {
		Set<PdfName> keys = new LinkedHashSet<>();
		for (COSName name : dict.keySet()) {
			keys.add(new PdfName(name));
		}
		return keys;
	}

	public void clear() {
		dict.clear();
	}
}
