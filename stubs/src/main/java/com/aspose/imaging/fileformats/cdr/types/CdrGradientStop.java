package com.aspose.imaging.fileformats.cdr.types;

/**
 * Stand-in for the imaging library's CorelDRAW gradient stop: a colour at an offset (0..1).
 */
public class CdrGradientStop {
    private CdrColor color;
    private double offset;

    public CdrColor getColor() {
        return color;
    }

    public void setColor(CdrColor value) {
        color = value;
    }

    public double getOffset() {
        return offset;
    }

    public void setOffset(double value) {
        offset = value;
    }
}
