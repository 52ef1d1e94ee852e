package com.aspose.imaging.internal.pixelprocessing;

import com.aspose.imaging.Rectangle;

/**
 * Stand-in for the imaging library's rectangle processor: RectangleProcessing hands it an area
 * part by part.
 */
public interface IRectangleProcessor {
    void process(Rectangle rectangle);
}
