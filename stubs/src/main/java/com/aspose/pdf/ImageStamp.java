package com.aspose.pdf;

/**
 * Stand-in for Aspose.PDF's ImageStamp: an image file with its placement, drawn by
 * Page.addStamp.
 */
public class ImageStamp {
	private final String file;
	private boolean background;
	private double xIndent;
	private double yIndent;
	private double opacity = 1.0;
	private int horizontalAlignment;
	private int verticalAlignment;

	public ImageStamp(String file) {
		this.file = file;
	}

	public String getFile() {
		return file;
	}

	public boolean getBackground() {
		return background;
	}

	public void setBackground(boolean background) {
		this.background = background;
	}

	public double getXIndent() {
		return xIndent;
	}

	public void setXIndent(double xIndent) {
		this.xIndent = xIndent;
	}

	public double getYIndent() {
		return yIndent;
	}

	public void setYIndent(double yIndent) {
		this.yIndent = yIndent;
	}

	public double getOpacity() {
		return opacity;
	}

	public void setOpacity(double opacity) {
		this.opacity = opacity;
	}

	public int getHorizontalAlignment() {
		return horizontalAlignment;
	}

	/** 1 left, 2 centre, 3 right. */
	public void setHorizontalAlignment(int horizontalAlignment) {
		this.horizontalAlignment = horizontalAlignment;
	}

	public int getVerticalAlignment() {
		return verticalAlignment;
	}

	/** 1 top, 2 centre, 3 bottom. */
	public void setVerticalAlignment(int verticalAlignment) {
		this.verticalAlignment = verticalAlignment;
	}
}
