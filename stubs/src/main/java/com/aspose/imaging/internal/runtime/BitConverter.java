package com.aspose.imaging.internal.runtime;

/**
 * Stand-in for the imaging library's .NET BitConverter shim: little-endian reads. toUInt32 gives
 * the 32 bits as a Java int.
 */
public final class BitConverter {
    private BitConverter() {
    }

    public static int toUInt32(byte[] data, int offset) {
        return (data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8 | (data[offset + 2] & 0xFF) << 16
                | (data[offset + 3] & 0xFF) << 24;
    }
}
