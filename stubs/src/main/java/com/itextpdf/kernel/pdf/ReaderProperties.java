package com.itextpdf.kernel.pdf;

/** Stand-in for iText's ReaderProperties: the password a PdfReader opens the file with. */
public class ReaderProperties {
	byte[] password;

	public ReaderProperties setPassword(byte[] password) {
		this.password = password;
		return this;
	}
}
