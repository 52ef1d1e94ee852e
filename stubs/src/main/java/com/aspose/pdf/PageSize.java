package com.aspose.pdf;

/** Stand-in for Aspose.PDF's PageSize: width and height in points. */
public class PageSize {
	private final float width;
	private final float height;

	public PageSize(float width, float height) {
		this.width = width;
		this.height = height;
	}

	public static PageSize getA3() {
		return new PageSize(842, 1190);
	}

	public static PageSize getA4() {
		return new PageSize(595, 842);
	}

	public static PageSize getA5() {
		return new PageSize(420, 595);
	}

	public static PageSize getB5() {
		return new PageSize(499, 709);
	}

	public static PageSize getPageLetter() {
		return new PageSize(612, 792);
	}

	public static PageSize getPageLegal() {
		return new PageSize(612, 1008);
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}
}
