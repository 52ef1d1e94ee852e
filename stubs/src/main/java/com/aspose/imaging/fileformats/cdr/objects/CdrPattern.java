package com.aspose.imaging.fileformats.cdr.objects;

/**
 * Stand-in for the imaging library's CorelDRAW two-colour pattern: a 1-bit bitmap (rows top
 * first, each padded to a whole byte).
 */
public class CdrPattern {
    private final int width;
    private final int height;
    private final byte[] data;

    public CdrPattern(int width, int height, byte[] data) {
        this.width = width;
        this.height = height;
        this.data = data;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public byte[] getData() {
        return data;
    }
}
