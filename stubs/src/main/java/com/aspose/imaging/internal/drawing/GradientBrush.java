package com.aspose.imaging.internal.drawing;

/**
 * Stand-in for the imaging library's gradient brush: colour stops and a wrap mode (0 tile,
 * 4 clamp).
 */
public abstract class GradientBrush extends Brush {
    private int wrapMode;
    private ColorStop[] colorStops = new ColorStop[0];

    public int getWrapMode() {
        return wrapMode;
    }

    public void setWrapMode(int value) {
        wrapMode = value;
    }

    public ColorStop[] getColorStops() {
        return colorStops;
    }

    public void setColorStops(ColorStop[] value) {
        colorStops = value;
    }
}
