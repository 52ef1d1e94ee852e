package com.aspose.imaging.internal.conversion;

/**
 * Stand-in for the imaging library's byte converter (.NET BitConverter): little-endian bytes of
 * ints and shorts, and back.
 */
public final class ByteConverter {
    private ByteConverter() {
    }

    public static byte[] getBytes(int value) {
        return new byte[] {(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }

    public static byte[] getBytes(short value) {
        return new byte[] {(byte) value, (byte) (value >> 8)};
    }

    public static int toInt32(byte[] data, int offset) {
        return (data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8 | (data[offset + 2] & 0xFF) << 16
                | (data[offset + 3] & 0xFF) << 24;
    }

    public static short toInt16(byte[] data, int offset) {
        return (short) ((data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8);
    }
}
