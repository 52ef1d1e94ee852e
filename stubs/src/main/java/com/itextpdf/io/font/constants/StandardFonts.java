package com.itextpdf.io.font.constants;

/**
 * Stand-in for iText's StandardFonts: the names of the 14 standard PDF fonts, which the PDFBox-based
 * PdfFontFactory stand-in maps to PDType1Font.
 */
public final class StandardFonts {
	public static final String COURIER = "Courier";
	public static final String COURIER_BOLD = "Courier-Bold";
	public static final String COURIER_OBLIQUE = "Courier-Oblique";
	public static final String COURIER_BOLDOBLIQUE = "Courier-BoldOblique";
	public static final String HELVETICA = "Helvetica";
	public static final String HELVETICA_BOLD = "Helvetica-Bold";
	public static final String HELVETICA_OBLIQUE = "Helvetica-Oblique";
	public static final String HELVETICA_BOLDOBLIQUE = "Helvetica-BoldOblique";
	public static final String TIMES_ROMAN = "Times-Roman";
	public static final String TIMES_BOLD = "Times-Bold";
	public static final String TIMES_ITALIC = "Times-Italic";
	public static final String TIMES_BOLDITALIC = "Times-BoldItalic";

	private StandardFonts() {
	}
}
