/*
 * Converts numbers to big-endian bytes, most significant first, and back; floats and doubles go
 * through their IEEE bit patterns, and getUInt32Bytes keeps only the low 32 bits of its long.
 */
package com.aspose.imaging.internal.conversion;

/**
 * Stand-in for the imaging library's big-endian converter, written from the calls in 003_com:
 * numbers to big-endian bytes and back.
 */
public final class BigEndianConverter {
    private BigEndianConverter() {
    }

    public static byte[] getBytes(int value) {
        return new byte[] {(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    public static byte[] getBytes(short value) {
        return new byte[] {(byte) (value >> 8), (byte) value};
    }

    public static byte[] getBytes(long value) {
        byte[] result = new byte[8];
        for (int i = 0; i < 8; i++) {
            result[i] = (byte) (value >> (56 - 8 * i));
        }
        return result;
    }

    public static byte[] getBytes(double value) {
        return getBytes(Double.doubleToLongBits(value));
    }

    public static byte[] getBytes(float value) {
        return getBytes(Float.floatToIntBits(value));
    }

    public static byte[] getUInt32Bytes(long value) {
        return getBytes((int) value);
    }

    public static void writeBytes(short value, byte[] data, int offset) {
        System.arraycopy(getBytes(value), 0, data, offset, 2);
    }

    public static void writeBytes(int value, byte[] data, int offset) {
        System.arraycopy(getBytes(value), 0, data, offset, 4);
    }

    public static short toInt16(byte[] data, int offset) {
        return (short) ((data[offset] & 0xFF) << 8 | (data[offset + 1] & 0xFF));
    }

    public static int toInt32(byte[] data, int offset) {
        return (data[offset] & 0xFF) << 24 | (data[offset + 1] & 0xFF) << 16 | (data[offset + 2] & 0xFF) << 8
                | (data[offset + 3] & 0xFF);
    }

    public static long toInt64(byte[] data, int offset) {
        return ((long) toInt32(data, offset) << 32) | (toInt32(data, offset + 4) & 0xFFFFFFFFL);
    }

    public static float toFloat(byte[] data, int offset) {
        return Float.intBitsToFloat(toInt32(data, offset));
    }

    public static double toDouble(byte[] data, int offset) {
        return Double.longBitsToDouble(toInt64(data, offset));
    }
}
