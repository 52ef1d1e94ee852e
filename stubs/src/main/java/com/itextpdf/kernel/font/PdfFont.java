package com.itextpdf.kernel.font;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.apache.pdfbox.pdmodel.font.PDFont;

/** Stand-in for iText's PdfFont, over a PDFBox PDFont. */
public class PdfFont {
	private final PDFont font;

	PdfFont(PDFont font) {
		this.font = font;
	}

	public PDFont getPDFont() {
		return font;
	}

	/** Width of the text in points at the given size. */
	public float getWidth(String text, float fontSize) {
		try {
			return font.getStringWidth(text) / 1000f * fontSize;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
