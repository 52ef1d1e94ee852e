package com.itextpdf.layout.element;

import com.itextpdf.io.image.ImageData;

/** Stand-in for iText's layout Image: an image at its own size, one point per pixel. */
public class Image {
	private final ImageData data;

	public Image(ImageData data) {
		this.data = data;
	}

	public float getImageScaledWidth() {
		return data.getWidth();
	}

	public float getImageScaledHeight() {
		return data.getHeight();
	}
}
