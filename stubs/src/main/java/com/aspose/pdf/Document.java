package com.aspose.pdf;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.apache.pdfbox.pdmodel.PDDocument;

/**
 * Stand-in for Aspose.PDF's Document over a PDFBox 2 PDDocument. The file is read into memory
 * first, so save() may write over the file it was opened from.
 */
public class Document {
	private final PDDocument doc;

	public Document(String fileName) {
		this(fileName, "");
	}

	public Document(String fileName, String password) {
		try {
			doc = PDDocument.load(Files.readAllBytes(Paths.get(fileName)), password == null ? "" : password);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public Document(InputStream input) {
		try {
			doc = PDDocument.load(input.readAllBytes());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The PDFBox document behind this stand-in. */
	public PDDocument getPDDocument() {
		return doc;
	}

	public PageCollection getPages() {
		return new PageCollection(doc);
	}

	public EmbeddedFileCollection getEmbeddedFiles() {
		return new EmbeddedFileCollection(doc);
	}

	/** The document is saved without its encryption. */
	public void decrypt() {
		doc.setAllSecurityToBeRemoved(true);
	}

	public void save(String outputFileName) {
		try {
			doc.save(outputFileName);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void close() {
		try {
			doc.close();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void dispose() {
		close();
	}
}
