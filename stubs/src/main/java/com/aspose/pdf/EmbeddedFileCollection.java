package com.aspose.pdf;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentNameDictionary;
import org.apache.pdfbox.pdmodel.common.PDNameTreeNode;
import org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification;

/** Stand-in for Aspose.PDF's EmbeddedFileCollection: the document's embedded files, numbered from 1. */
public class EmbeddedFileCollection {
	private final List<FileSpecification> files = new ArrayList<>();

	EmbeddedFileCollection(PDDocument doc) {
		PDDocumentNameDictionary names = doc.getDocumentCatalog().getNames();
		if (names != null && names.getEmbeddedFiles() != null) {
			try {
				collect(names.getEmbeddedFiles());
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}

	private void collect(PDNameTreeNode<PDComplexFileSpecification> node) throws IOException {
		Map<String, PDComplexFileSpecification> entries = node.getNames();
		if (entries != null) {
			for (PDComplexFileSpecification spec : entries.values()) {
				files.add(new FileSpecification(spec));
			}
		}
		if (node.getKids() != null) {
			for (PDNameTreeNode<PDComplexFileSpecification> kid : node.getKids()) {
				collect(kid);
			}
		}
	}

	/** Every embedded file of the document (tree order). */
	public static List<FileSpecification> of(PDDocument doc) {
		return new EmbeddedFileCollection(doc).files;
	}

	public int size() {
		return files.size();
	}

	public FileSpecification get_Item(int index) {
		return files.get(index - 1);
	}
}
