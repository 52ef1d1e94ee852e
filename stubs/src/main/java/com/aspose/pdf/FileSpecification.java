package com.aspose.pdf;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

import org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification;
import org.apache.pdfbox.pdmodel.common.filespecification.PDEmbeddedFile;

/** Stand-in for Aspose.PDF's FileSpecification: one embedded file, its name and its data. */
public class FileSpecification {
	private final PDComplexFileSpecification spec;

	FileSpecification(PDComplexFileSpecification spec) {
		this.spec = spec;
	}

	/** The Unicode file name if there is one, else the plain one. */
	public String getName() {
		return spec.getFilename();
	}

	public InputStream getContents() {
		PDEmbeddedFile file = spec.getEmbeddedFileUnicode() != null ? spec.getEmbeddedFileUnicode() : spec.getEmbeddedFile();
		if (file == null) {
			return new ByteArrayInputStream(new byte[0]);
		}
		try {
			return new ByteArrayInputStream(file.toByteArray());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
