package com.aspose.imaging.internal.raster;

/**
 * Stand-in for the imaging library's byte array helper: a copy of an array.
 */
public final class ByteArrays {
    private ByteArrays() {
    }

    public static byte[] copy(byte[] data) {
        return data.clone();
    }
}
