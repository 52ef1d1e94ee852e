package com.aspose.imaging.internal.pixelprocessing;

import com.aspose.imaging.Rectangle;

/**
 * Stand-in for the imaging library's ARGB32 pixel target: stores width times height pixels, row
 * by row, into the given rectangle.
 */
public interface IArgb32PixelSaver {
    void saveArgb32Pixels(Rectangle rectangle, int[] pixels);
}
