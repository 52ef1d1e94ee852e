package com.aspose.pdf.facades;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;

/**
 * Stand-in for Aspose.PDF's PdfFileInfo facade: whether a PDF is encrypted and needs a password
 * to open. A file PDFBox cannot parse throws UncheckedIOException.
 */
public class PdfFileInfo {
	private final boolean encrypted;
	private final boolean openPassword;

	public PdfFileInfo(String inputFile) {
		boolean enc;
		boolean open;
		try (PDDocument doc = PDDocument.load(new File(inputFile), "")) {
			enc = doc.isEncrypted();
			open = false;
		} catch (InvalidPasswordException e) {
			enc = true;
			open = true;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		encrypted = enc;
		openPassword = open;
	}

	public boolean isEncrypted() {
		return encrypted;
	}

	/** True when the file cannot be opened without a user password. */
	public boolean hasOpenPassword() {
		return openPassword;
	}

	public void dispose() {
	}
}
