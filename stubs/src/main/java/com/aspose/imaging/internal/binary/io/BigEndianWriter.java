package com.aspose.imaging.internal.binary.io;

import com.aspose.imaging.internal.conversion.BigEndianConverter;

/**
 * Stand-in for the imaging library's big-endian writer, written from the calls in 003_com: a
 * number written big-endian into a byte array at an offset.
 */
public final class BigEndianWriter {
    private BigEndianWriter() {
    }

    public static void write(short value, byte[] data, int offset) {
        BigEndianConverter.writeBytes(value, data, offset);
    }

    public static void write(float value, byte[] data, int offset) {
        BigEndianConverter.writeBytes(Float.floatToIntBits(value), data, offset);
    }
}
