package com.itextpdf.kernel.pdf.filespec;

import com.itextpdf.kernel.pdf.PdfDictionary;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.PdfName;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.GregorianCalendar;

import org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification;
import org.apache.pdfbox.pdmodel.common.filespecification.PDEmbeddedFile;

/** Stand-in for iText's PdfFileSpec: an embedded-file specification built with PDFBox. */
public class PdfFileSpec {
	private final PDComplexFileSpecification spec;

	private PdfFileSpec(PDComplexFileSpecification spec) {
		this.spec = spec;
	}

	public PDComplexFileSpecification getPDFileSpecification() {
		return spec;
	}

	/** Embeds the file at filePath, shown as fileDisplay; the three last arguments may be null. */
	public static PdfFileSpec createEmbeddedFileSpec(PdfDocument doc, String filePath, String description,
			String fileDisplay, PdfName mimeType, PdfDictionary fileParameter, PdfName afRelationshipValue)
			throws IOException {
		File file = new File(filePath);
		PDEmbeddedFile embedded;
		try (InputStream in = new FileInputStream(file)) {
			embedded = new PDEmbeddedFile(doc.getPDDocument(), in);
		}
		embedded.setSize((int) file.length());
		GregorianCalendar modified = new GregorianCalendar();
		modified.setTimeInMillis(file.lastModified());
		embedded.setModDate(modified);
		PDComplexFileSpecification spec = new PDComplexFileSpecification();
		spec.setFile(fileDisplay);
		spec.setFileUnicode(fileDisplay);
		spec.setFileDescription(description);
		spec.setEmbeddedFile(embedded);
		spec.setEmbeddedFileUnicode(embedded);
		return new PdfFileSpec(spec);
	}

	/** The data is written with the document; nothing is pending here. */
	public void flush() {
	}
}
