package com.itextpdf.kernel.pdf;

/** Stand-in for iText's WriterProperties: the standard encryption a PdfDocument is saved with. */
public class WriterProperties {
	byte[] userPassword;
	byte[] ownerPassword;
	int permissions;
	int encryptionAlgorithm = -1;

	public WriterProperties setStandardEncryption(byte[] userPassword, byte[] ownerPassword, int permissions,
			int encryptionAlgorithm) {
		this.userPassword = userPassword;
		this.ownerPassword = ownerPassword;
		this.permissions = permissions;
		this.encryptionAlgorithm = encryptionAlgorithm;
		return this;
	}
}
