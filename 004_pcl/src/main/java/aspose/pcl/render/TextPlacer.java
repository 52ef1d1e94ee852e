package aspose.pcl.render;

import aspose.pcl.model.GridLayout;
import aspose.pcl.model.RasterEncoder;

import java.awt.geom.Point2D;

/**
 * Implements a Text Placer in according to Font attributes.
 */
public final class TextPlacer {
	/**
	 * Sets origin for provided RasterEncoder from the current point of its grid.
	 * 
	 * @param re
	 *            current RasterEncoder
	 * @param placement
	 *            placement mode; 1 and 3 take the x of the current point
	 */
	public static void setLinePosition(RasterEncoder re, int placement) {
		GridLayout grid = re.getGrid();
		float nx = grid.getOriginX();
		// Placements 1 and 3 take the x of the current point; all others start at the grid origin
		// x.
		if (placement == 1 || placement == 3) {
			nx = grid.getCurrentPoint().x;
		}
		float ny = grid.getCurrentPoint().y;
		// Color mode 3 with an outline font overrides both coordinates: y is placed 50 units below
		// the grid origin.
		if (re.getColorMode() == 3 && grid.getFont().isOutline()) {
			nx = grid.getCurrentPoint().x;
			ny = grid.getGridOrigin().y + 50.0f;
		}
		re.setOrigin(new Point2D.Float(nx, ny));
	}

	public static void offsetForRotation(RasterEncoder re) {
		float nx = re.getOrigin().x;
		float ny = re.getOrigin().y;
		// Only y moves, and angles other than 90, 180 and 270 leave the origin as it is. Example:
		// width 10, scale 2 at 270 adds 60.
		switch (re.getGrid().getRotation()) {
		case 90:
			ny -= re.getWidth() * re.getScale();
			break;
		case 180:
			ny += 2 * re.getHeight() * re.getScale();
			break;
		case 270:
			ny += 3 * re.getWidth() * re.getScale();
		}
		re.setOrigin(new Point2D.Float(nx, ny));
	}

	/**
	 * Sets the current point of the grid in according with current drawing orientation.
	 * 
	 * @param re
	 *            actual RasterEncoder
	 */
	public static void setNextPosition(RasterEncoder re) {
		GridLayout grid = re.getGrid();
		// Any rotation other than these four leaves the current point unchanged before the outline
		// override.
		switch (grid.getRotation()) {
		case 0:
			// no rotate
			grid.getCurrentPoint().x = re.getOrigin().x;
			grid.getCurrentPoint().y = re.getOrigin().y + re.getHeight() * re.getScale();
			break;
		case 90:
			// rotate right 90 degree
			grid.getCurrentPoint().x = re.getOrigin().x + re.getHeight() * re.getScale();
			grid.getCurrentPoint().y = re.getOrigin().y;
			break;
		case 180:
			// rotate right 180 degree
			grid.getCurrentPoint().x = re.getOrigin().x;
			grid.getCurrentPoint().y = re.getOrigin().y + -3 * re.getHeight() * re.getScale();
			break;
		case 270:
			// rotate right 270 degree
			grid.getCurrentPoint().x = re.getOrigin().x - re.getHeight() * re.getScale();
			grid.getCurrentPoint().y = re.getOrigin().y;
		}
		if (re.getColorMode() == 3 && grid.getFont().isOutline()) {
			grid.getCurrentPoint().x = re.getOrigin().x;
			// This step uses the width without applying the scale.
			grid.getCurrentPoint().y = re.getOrigin().y + re.getWidth();
		}
	}
}
