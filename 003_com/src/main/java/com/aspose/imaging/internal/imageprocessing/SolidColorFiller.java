/*
 * Fills each processed rectangle with one color by building a width-by-height array of that color
 * and saving it through the target pixel saver.
 */
package com.aspose.imaging.internal.imageprocessing;

import com.aspose.imaging.Rectangle;
import com.aspose.imaging.internal.pixelprocessing.IArgb32PixelSaver;
import com.aspose.imaging.internal.pixelprocessing.IRectangleProcessor;

/**
 * Fills processed rectangles with a solid color.
 */
public class SolidColorFiller implements IRectangleProcessor {
	private final IArgb32PixelSaver target;
	private final int fillColor;

	public SolidColorFiller(IArgb32PixelSaver target, int fillColor) {
		this.target = target;
		this.fillColor = fillColor;
	}

	@Override
	public void process(Rectangle rectangle) {
		// A rectangle with zero width or height yields an empty array, which is still passed to
		// saveArgb32Pixels.
		int[] pixels = new int[rectangle.getHeight() * rectangle.getWidth()];
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = fillColor;
		}
		target.saveArgb32Pixels(rectangle, pixels);
	}
}
