package com.itextpdf.io.image;

import java.awt.image.BufferedImage;

/**
 * Stand-in for iText's ImageData: a decoded raster image (java.awt BufferedImage). The PdfCanvas
 * stand-in turns it into a PDFBox image XObject of the document it is drawn in.
 */
public class ImageData {
	private final BufferedImage image;
	private final String source;

	ImageData(BufferedImage image, String source) {
		this.image = image;
		this.source = source;
	}

	/** Where the image was read from. */
	public String getSource() {
		return source;
	}

	public BufferedImage getBufferedImage() {
		return image;
	}

	public float getWidth() {
		return image.getWidth();
	}

	public float getHeight() {
		return image.getHeight();
	}
}
