package com.aspose.imaging.fileformats.cdr.objects;

/**
 * Stand-in for the imaging library's CorelDRAW vector pattern: the bytes of its embedded vector
 * (CMX) image.
 */
public class CdrVectorPattern {
    private final byte[] data;

    public CdrVectorPattern(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
