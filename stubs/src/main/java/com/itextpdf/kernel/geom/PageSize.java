package com.itextpdf.kernel.geom;

/** Stand-in for iText's PageSize: the paper sizes in points (B5 is the ISO 176 x 250 mm). */
public class PageSize extends Rectangle {
	public static final PageSize A3 = new PageSize(842, 1191);
	public static final PageSize A4 = new PageSize(595, 842);
	public static final PageSize A5 = new PageSize(420, 595);
	public static final PageSize B5 = new PageSize(499, 709);
	public static final PageSize LETTER = new PageSize(612, 792);
	public static final PageSize LEGAL = new PageSize(612, 1008);

	public PageSize(float width, float height) {
		super(0, 0, width, height);
	}

	/** A new size with width and height swapped (landscape of a portrait size). */
	public PageSize rotate() {
		return new PageSize(height, width);
	}
}
