package com.aspose.pdf;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.UUID;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;

/**
 * Stand-in for Aspose.PDF's Document over a PDFBox 2 PDDocument. The file is read into memory
 * first, so save() may write over the file it was opened from. A document opened from a protected
 * file is saved protected with the password it was opened with, unless decrypt() or a new
 * protection was asked for. Opened with the user password, it keeps the file's permissions and gets
 * a new random owner password, since the old one is not known.
 */
public class Document {
	private final PDDocument doc;
	private final String password;

	public Document(String fileName) {
		this(fileName, "");
	}

	public Document(String fileName, String password) {
		try {
			this.password = password == null ? "" : password;
			doc = PDDocument.load(Files.readAllBytes(Paths.get(fileName)), this.password);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public Document(InputStream input) {
		try {
			doc = PDDocument.load(input.readAllBytes());
			password = "";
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
			if (doc.isEncrypted() && !doc.isAllSecurityToBeRemoved() && !doc.getEncryption().getSecurityHandler().hasProtectionPolicy()) {
				AccessPermission permission = doc.getCurrentAccessPermission();
				String owner = permission.isOwnerPermission() ? password : UUID.randomUUID().toString();
				StandardProtectionPolicy policy = new StandardProtectionPolicy(owner, password, permission);
				policy.setEncryptionKeyLength(doc.getEncryption().getLength());
				policy.setPreferAES(doc.getEncryption().getVersion() >= 4);
				doc.protect(policy);
			}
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
