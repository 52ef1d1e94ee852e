package com.aspose.imaging.internal.layerinfo;

/**
 * Stand-in for the imaging library's source information of a PSD layer: the size of the document
 * the layer comes from, its colour mode (PSD code: 0 bitmap, 1 grey, 3 RGB, 4 CMYK, ...) and
 * its pixel depth in bytes per channel sample.
 */
public class LayerSourceInfo {
    private final int sourceWidth;
    private final int sourceHeight;
    private final short colorMode;
    private final short pixelDepth;

    public LayerSourceInfo(int sourceWidth, int sourceHeight, short colorMode, short pixelDepth) {
        this.sourceWidth = sourceWidth;
        this.sourceHeight = sourceHeight;
        this.colorMode = colorMode;
        this.pixelDepth = pixelDepth;
    }

    public int getSourceWidth() {
        return sourceWidth;
    }

    public int getSourceHeight() {
        return sourceHeight;
    }

    public short getColorMode() {
        return colorMode;
    }

    public short getPixelDepth() {
        return pixelDepth;
    }
}
