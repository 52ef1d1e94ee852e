package com.aspose.imaging.imageoptions;

import com.aspose.imaging.system.IDisposable;

/**
 * Stand-in for the imaging library's CMX rasterization options: positioning and smoothing modes.
 */
public class CmxRasterizationOptions implements IDisposable {
    private int positioning;
    private int smoothingMode;

    public int getPositioning() {
        return positioning;
    }

    public void setPositioning(int value) {
        positioning = value;
    }

    public int getSmoothingMode() {
        return smoothingMode;
    }

    public void setSmoothingMode(int value) {
        smoothingMode = value;
    }

    @Override
    public void dispose() {
    }
}
