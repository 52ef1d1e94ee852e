package com.aspose.imaging.internal.bits;

import com.aspose.imaging.internal.conversion.BigEndianConverter;

/**
 * Stand-in for the imaging library's bit converter of the PSD resource classes, written from the
 * calls in 003_com: numbers to bytes and back in big-endian order, the byte order in which the
 * resource handlers read the same fields.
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

    public static byte[] getBytes(double value) {
        return BigEndianConverter.getBytes(value);
    }

    public static short toInt16(byte[] data, int offset) {
        return BigEndianConverter.toInt16(data, offset);
    }
}
