package com.aspose.imaging.internal.raster;

import com.aspose.imaging.Rectangle;
import com.aspose.imaging.internal.pixelprocessing.IRectangleProcessor;
import com.aspose.imaging.internal.pixelprocessing.RectangleProcessing;

/**
 * Stand-in for the imaging library's partial processing: an area handed to a processor part by
 * part, as RectangleProcessing does.
 */
public final class PartialProcessing {
    private PartialProcessing() {
    }

    public static void process(Rectangle area, IRectangleProcessor processor) {
        RectangleProcessing.processArea(area, processor);
    }
}
