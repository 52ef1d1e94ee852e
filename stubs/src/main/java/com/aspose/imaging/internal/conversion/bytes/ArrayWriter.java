package com.aspose.imaging.internal.conversion.bytes;

import com.aspose.imaging.internal.conversion.BigEndianConverter;

/**
 * Stand-in for the imaging library's array writer, written from the calls in 003_com: a number
 * written big-endian into a byte array at an offset.
 */
public final class ArrayWriter {
    private ArrayWriter() {
    }

    public static void writeInt16(short value, byte[] data, int offset) {
        BigEndianConverter.writeBytes(value, data, offset);
    }
}
