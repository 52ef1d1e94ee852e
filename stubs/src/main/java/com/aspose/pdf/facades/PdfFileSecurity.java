package com.aspose.pdf.facades;

import com.aspose.pdf.Document;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;

/** Stand-in for Aspose.PDF's PdfFileSecurity facade: encrypts a bound PDF with PDFBox. */
public class PdfFileSecurity {
	private Document document;

	public void bindPdf(String inputFile) {
		document = new Document(inputFile);
	}

	public void bindPdf(String inputFile, String password) {
		document = new Document(inputFile, password);
	}

	/**
	 * Sets standard encryption: keySize 0 for 40 bits, 1 for 128, 2 for 256; algorithm 0 RC4,
	 * 1 AES (256 bits is always AES).
	 */
	public boolean encryptFile(String userPassword, String ownerPassword, DocumentPrivilege privilege, int keySize,
			int algorithm) {
		StandardProtectionPolicy policy = new StandardProtectionPolicy(ownerPassword, userPassword,
				privilege.toAccessPermission());
		policy.setEncryptionKeyLength(keySize == 0 ? 40 : keySize == 1 ? 128 : 256);
		policy.setPreferAES(algorithm == 1);
		try {
			document.getPDDocument().protect(policy);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return true;
	}

	public boolean save(String outputFile) {
		document.save(outputFile);
		document.close();
		return true;
	}

	public void close() {
		if (document != null) {
			document.close();
		}
	}
}
