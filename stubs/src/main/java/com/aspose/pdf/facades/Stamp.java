package com.aspose.pdf.facades;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

/** Stand-in for Aspose.PDF's facades Stamp: an image with origin, size and opacity. */
public class Stamp {
	float originX;
	float originY;
	float width = -1;
	float height = -1;
	float opacity = 1f;
	byte[] image;

	public void setOrigin(float x, float y) {
		this.originX = x;
		this.originY = y;
	}

	public void setImageSize(float width, float height) {
		this.width = width;
		this.height = height;
	}

	public void setOpacity(float opacity) {
		this.opacity = opacity;
	}

	/** Reads the image data from the stream. */
	public void bindImage(InputStream stream) {
		try {
			image = stream.readAllBytes();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void close() {
		image = null;
	}
}
