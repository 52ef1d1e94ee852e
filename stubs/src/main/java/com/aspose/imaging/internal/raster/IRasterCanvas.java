package com.aspose.imaging.internal.raster;

import com.aspose.imaging.Rectangle;

/**
 * Stand-in for the imaging library's raster canvas: ARGB pixels saved by rectangle into a new
 * raster.
 */
public interface IRasterCanvas {
    void saveArgb32Pixels(Rectangle rectangle, int[] argb);
}
