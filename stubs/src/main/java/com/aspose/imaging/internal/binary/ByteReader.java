package com.aspose.imaging.internal.binary;

/**
 * Stand-in for the imaging library's byte reader, written from the calls in 003_com: big-endian
 * numbers (the byte order of PSD files) read from a byte array at an offset.
 */
public final class ByteReader {
    private ByteReader() {
    }

    public static int readInt(byte[] data, int offset) {
        return (data[offset] & 0xFF) << 24 | (data[offset + 1] & 0xFF) << 16 | (data[offset + 2] & 0xFF) << 8
                | (data[offset + 3] & 0xFF);
    }

    public static long readUInt(byte[] data, int offset) {
        return readInt(data, offset) & 0xFFFFFFFFL;
    }

    public static short readShort(byte[] data, int offset) {
        return (short) ((data[offset] & 0xFF) << 8 | (data[offset + 1] & 0xFF));
    }

    public static int readUShort(byte[] data, int offset) {
        return readShort(data, offset) & 0xFFFF;
    }

    public static long readLong(byte[] data, int offset) {
        return (readUInt(data, offset) << 32) | readUInt(data, offset + 4);
    }

    public static double readDouble(byte[] data, int offset) {
        return Double.longBitsToDouble(readLong(data, offset));
    }
}
