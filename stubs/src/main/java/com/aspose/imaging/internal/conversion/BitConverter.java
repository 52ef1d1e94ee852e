package com.aspose.imaging.internal.conversion;

/**
 * Stand-in for the imaging library's bit converter of the PSD colour and metadata resources,
 * written from the calls in 003_com: numbers to bytes and back in big-endian order (the byte
 * order of PSD files).
 */
public final class BitConverter {
    private BitConverter() {
    }

    public static byte[] getBytes(short value) {
        return BigEndianConverter.getBytes(value);
    }

    public static byte[] getBytes(int value) {
        return BigEndianConverter.getBytes(value);
    }

    public static byte[] getBytes(long value) {
        return BigEndianConverter.getBytes(value);
    }

    public static byte[] getBytes(float value) {
        return BigEndianConverter.getBytes(value);
    }

    public static byte[] getBytes(double value) {
        return BigEndianConverter.getBytes(value);
    }

    public static short toInt16(byte[] data, int offset) {
        return BigEndianConverter.toInt16(data, offset);
    }

    public static int toInt32(byte[] data, int offset) {
        return BigEndianConverter.toInt32(data, offset);
    }

    public static long toInt64(byte[] data, int offset) {
        return BigEndianConverter.toInt64(data, offset);
    }

    public static float toSingle(byte[] data, int offset) {
        return BigEndianConverter.toFloat(data, offset);
    }

    public static double toDouble(byte[] data, int offset) {
        return BigEndianConverter.toDouble(data, offset);
    }
}
