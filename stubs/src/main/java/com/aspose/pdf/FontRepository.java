package com.aspose.pdf;

/** Stand-in for Aspose.PDF's FontRepository: finds a font by family name. */
public final class FontRepository {
	private FontRepository() {
	}

	public static Font findFont(String fontName) {
		return new Font(fontName);
	}
}
