package com.itextpdf.kernel.pdf;

/** Stand-in for iText's EncryptionConstants: the permission and algorithm values WriterProperties takes. */
public final class EncryptionConstants {
	public static final int ALLOW_PRINTING = 4;
	public static final int STANDARD_ENCRYPTION_40 = 0;
	public static final int STANDARD_ENCRYPTION_128 = 1;
	public static final int ENCRYPTION_AES_128 = 2;
	public static final int ENCRYPTION_AES_256 = 3;

	private EncryptionConstants() {
	}
}
