/*
 * Base for processors that scan image rectangles for content against a background color and keep
 * the bounds they find between process calls; hasBounds reports whether any were found, and reset
 * clears them.
 */
package com.aspose.imaging.internal.imageprocessing;

import com.aspose.imaging.RasterImage;
import com.aspose.imaging.Rectangle;
import com.aspose.imaging.internal.pixelprocessing.IRectangleProcessor;

abstract class BoundsProcessor  implements IRectangleProcessor {

	protected final RasterImage image;
	protected final int backgroundColor;

	protected BoundsProcessor(RasterImage image, int backgroundColor) {
		this.image = image;
		this.backgroundColor = backgroundColor;
	}

	abstract boolean hasBounds();
	abstract void reset();
	
	@Override
	public abstract void process(Rectangle rectangle);
}
