package com.aspose.imaging.fileformats.cdr.objects;

/**
 * Stand-in for the imaging library's CorelDRAW bitmap: size, colour model, bits per pixel, row
 * length and the pixel rows (top row first).
 */
public class CdrBmp {
    private int width;
    private int height;
    private int colorModel;
    private int bpp;
    private int bytesPerLine;
    private byte[] data;

    public int getWidth() {
        return width;
    }

    public void setWidth(int value) {
        width = value;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int value) {
        height = value;
    }

    public int getColorModel() {
        return colorModel;
    }

    public void setColorModel(int value) {
        colorModel = value;
    }

    public int getBpp() {
        return bpp;
    }

    public void setBpp(int value) {
        bpp = value;
    }

    public int getBytesPerLine() {
        return bytesPerLine;
    }

    public void setBytesPerLine(int value) {
        bytesPerLine = value;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] value) {
        data = value;
    }
}
