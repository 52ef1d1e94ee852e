package com.aspose.pdf;

import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

/**
 * Stand-in for Aspose.PDF's Font: a font family name, drawn with the standard PDF font of that
 * family (Courier, Times or, for any other name, Helvetica).
 */
public class Font {
	private final String name;

	Font(String name) {
		this.name = name == null ? "" : name;
	}

	public String getFontName() {
		return name;
	}

	/** The standard font for the family and style (1 bold, 2 italic, 3 bold italic). */
	PDFont toPDFont(int style) {
		boolean bold = (style & 1) != 0;
		boolean italic = (style & 2) != 0;
		String family = name.toLowerCase();
		if (family.contains("courier")) {
			return bold ? (italic ? PDType1Font.COURIER_BOLD_OBLIQUE : PDType1Font.COURIER_BOLD)
					: (italic ? PDType1Font.COURIER_OBLIQUE : PDType1Font.COURIER);
		}
		if (family.contains("times")) {
			return bold ? (italic ? PDType1Font.TIMES_BOLD_ITALIC : PDType1Font.TIMES_BOLD)
					: (italic ? PDType1Font.TIMES_ITALIC : PDType1Font.TIMES_ROMAN);
		}
		return bold ? (italic ? PDType1Font.HELVETICA_BOLD_OBLIQUE : PDType1Font.HELVETICA_BOLD)
				: (italic ? PDType1Font.HELVETICA_OBLIQUE : PDType1Font.HELVETICA);
	}
}
