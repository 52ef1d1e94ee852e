package com.aspose.pdf.facades;

import com.aspose.pdf.Document;
import com.aspose.pdf.EmbeddedFileCollection;
import com.aspose.pdf.FileSpecification;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

/** Stand-in for Aspose.PDF's PdfExtractor facade: extracts the embedded files of a PDF. */
public class PdfExtractor {
	private Document document;
	private List<FileSpecification> attachments = new ArrayList<>();

	public void bindPdf(String inputFile) {
		document = new Document(inputFile);
	}

	public void bindPdf(String inputFile, String password) {
		document = new Document(inputFile, password);
	}

	public void extractAttachment() {
		attachments = EmbeddedFileCollection.of(document.getPDDocument());
	}

	public List<String> getAttachNames() {
		List<String> names = new ArrayList<>();
		for (FileSpecification spec : attachments) {
			names.add(spec.getName());
		}
		return names;
	}

	/** Writes every extracted file into the folder under its own name (folder parts dropped). */
	public void getAttachment(String outputPath) {
		for (FileSpecification spec : attachments) {
			String name = new File(spec.getName().replace('\\', '/')).getName();
			try (InputStream in = spec.getContents(); OutputStream out = new FileOutputStream(new File(outputPath, name))) {
				in.transferTo(out);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}

	public void close() {
		if (document != null) {
			document.close();
		}
	}
}
