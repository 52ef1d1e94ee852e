package com.aspose.imaging;

/**
 * Stand-in for the imaging library's integer size, written from the calls in 003_com.
 */
public class Size {
    private final int width;
    private final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
