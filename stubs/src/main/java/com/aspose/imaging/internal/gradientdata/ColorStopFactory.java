package com.aspose.imaging.internal.gradientdata;

import com.aspose.imaging.Color;
import com.aspose.imaging.internal.resources.ColorStop;

/**
 * Stand-in for the imaging library's colour stop factory.
 */
public final class ColorStopFactory {
    private ColorStopFactory() {
    }

    public static ColorStop create(Color color, int location, int midpoint) {
        return new ColorStop(color, location, midpoint);
    }
}
