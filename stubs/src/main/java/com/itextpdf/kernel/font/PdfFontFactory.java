package com.itextpdf.kernel.font;

import java.io.IOException;

import org.apache.pdfbox.pdmodel.font.PDType1Font;

/** Stand-in for iText's PdfFontFactory: the 14 standard fonts as PDFBox PDType1Font. */
public final class PdfFontFactory {
	private PdfFontFactory() {
	}

	public static PdfFont createFont(String name) throws IOException {
		switch (name) {
		case "Courier": return new PdfFont(PDType1Font.COURIER);
		case "Courier-Bold": return new PdfFont(PDType1Font.COURIER_BOLD);
		case "Courier-Oblique": return new PdfFont(PDType1Font.COURIER_OBLIQUE);
		case "Courier-BoldOblique": return new PdfFont(PDType1Font.COURIER_BOLD_OBLIQUE);
		case "Helvetica": return new PdfFont(PDType1Font.HELVETICA);
		case "Helvetica-Bold": return new PdfFont(PDType1Font.HELVETICA_BOLD);
		case "Helvetica-Oblique": return new PdfFont(PDType1Font.HELVETICA_OBLIQUE);
		case "Helvetica-BoldOblique": return new PdfFont(PDType1Font.HELVETICA_BOLD_OBLIQUE);
		case "Times-Roman": return new PdfFont(PDType1Font.TIMES_ROMAN);
		case "Times-Bold": return new PdfFont(PDType1Font.TIMES_BOLD);
		case "Times-Italic": return new PdfFont(PDType1Font.TIMES_ITALIC);
		case "Times-BoldItalic": return new PdfFont(PDType1Font.TIMES_BOLD_ITALIC);
		case "Symbol": return new PdfFont(PDType1Font.SYMBOL);
		case "ZapfDingbats": return new PdfFont(PDType1Font.ZAPF_DINGBATS);
		// Any other name throws IOException here, whereas iText reads a name that is not a
		// standard font as the path of a font file.
		default: throw new IOException("Not a standard font: " + name);
		}
	}
}
