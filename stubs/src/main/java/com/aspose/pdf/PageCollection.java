package com.aspose.pdf;

import org.apache.pdfbox.pdmodel.PDDocument;

/** Stand-in for Aspose.PDF's page collection: pages numbered from 1. */
public class PageCollection {
	private final PDDocument doc;

	PageCollection(PDDocument doc) {
		this.doc = doc;
	}

	public int size() {
		return doc.getNumberOfPages();
	}

	public Page get_Item(int index) {
		return new Page(doc, doc.getPage(index - 1));
	}
}
