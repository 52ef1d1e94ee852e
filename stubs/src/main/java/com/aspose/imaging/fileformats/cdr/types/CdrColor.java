package com.aspose.imaging.fileformats.cdr.types;

/**
 * Stand-in for the imaging library's CorelDRAW colour, written from the calls in 003_com: the
 * colour as an ARGB value and its raw colour value (for transparency colours, the grey level
 * 0..255 that becomes an alpha).
 */
public class CdrColor {
    private int rgbColorValue;
    private int colorValue;

    public CdrColor() {
    }

    public CdrColor(int rgbColorValue) {
        this.rgbColorValue = rgbColorValue;
    }

    public int getRgbColorValue() {
        return rgbColorValue;
    }

    public void setRgbColorValue(int value) {
        rgbColorValue = value;
    }

    public int getColorValue() {
        return colorValue;
    }

    public void setColorValue(int value) {
        colorValue = value;
    }
}
