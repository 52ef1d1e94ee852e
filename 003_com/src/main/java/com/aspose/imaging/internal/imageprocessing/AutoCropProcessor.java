/*
 * Finds the content bounds of a raster image against a background color, one rectangle at a time.
 * Top and left come from a ContentBoundsScanner, and bottom and right come from a
 * ContentEndScanner. Both scanners keep their results across calls to process until reset, so one
 * instance builds up bounds over a sequence of rectangles.
 */
package com.aspose.imaging.internal.imageprocessing;

import com.aspose.imaging.RasterImage;
import com.aspose.imaging.Rectangle;
import com.aspose.imaging.internal.pixelprocessing.RectangleProcessing;

public class AutoCropProcessor extends BoundsProcessor {
	private final ContentEndScanner edgeScanner;
	private final ContentBoundsScanner contentScanner;

	public AutoCropProcessor(RasterImage image, int backgroundColor) {
		super(image, backgroundColor);
		this.edgeScanner = new ContentEndScanner(image, backgroundColor);
		this.contentScanner = new ContentBoundsScanner(image, backgroundColor);
	}

	@Override
	public boolean hasBounds() {
		return contentScanner.hasBounds() && edgeScanner.hasBounds();
	}

	public int getTop() {
		return contentScanner.getTop();
	}

	public int getLeft() {
		return contentScanner.getLeft();
	}

	public int getBottom() {
		return edgeScanner.getBottom();
	}

	public int getRight() {
		return edgeScanner.getRight();
	}

	@Override
	public void process(Rectangle rectangle) {
		
		RectangleProcessing.process(rectangle.Clone(), contentScanner, image);

		// The end scanner runs only when the content scan has found a top-left corner whose
		// absolute top lies above the rectangle's last row, or whose left lies before its last
		// column.
		if (contentScanner.hasBounds() && (
				getTop() < rectangle.getY() + rectangle.getHeight() - 1 ||
						getLeft() < rectangle.getX() + rectangle.getWidth() - 1)) {
			
			RectangleProcessing.process(rectangle.Clone(), edgeScanner, image);
		}
	}

	@Override
	public void reset() {
		contentScanner.reset();
		edgeScanner.reset();
	}
}
