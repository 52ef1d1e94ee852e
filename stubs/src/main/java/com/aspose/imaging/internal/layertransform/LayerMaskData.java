package com.aspose.imaging.internal.layertransform;

import com.aspose.imaging.Rectangle;

/**
 * Stand-in for the imaging library's layer mask data, written from the calls in 003_com: the
 * mask's rectangle in image coordinates, its bytes (one a pixel, row by row) and its flags (bit
 * 8: the mask comes from the vector mask).
 */
public class LayerMaskData {
    private Rectangle rectangle;
    private byte[] data;
    private int flags;

    public LayerMaskData(Rectangle rectangle, byte[] data, int flags) {
        this.rectangle = rectangle.Clone();
        this.data = data;
        this.flags = flags;
    }

    public Rectangle getRectangle() {
        return rectangle.Clone();
    }

    public void setRectangle(Rectangle value) {
        rectangle = value.Clone();
    }

    public int getLeft() {
        return rectangle.getLeft();
    }

    public int getTop() {
        return rectangle.getTop();
    }

    public int getWidth() {
        return rectangle.getWidth();
    }

    public int getHeight() {
        return rectangle.getHeight();
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] value) {
        data = value;
    }

    public int getFlags() {
        return flags;
    }
}
