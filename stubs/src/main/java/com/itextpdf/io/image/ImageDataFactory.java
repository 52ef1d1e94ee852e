package com.itextpdf.io.image;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;

import javax.imageio.ImageIO;

/** Stand-in for iText's ImageDataFactory: reads the image with ImageIO. */
public final class ImageDataFactory {
	private ImageDataFactory() {
	}

	public static ImageData create(URL url) {
		try {
			BufferedImage image = ImageIO.read(url);
			if (image == null) {
				// An image ImageIO cannot decode throws UncheckedIOException here, where iText
				// throws its own unchecked IOException.
				throw new IOException("Not a readable image: " + url);
			}
			return new ImageData(image, url.toString());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
