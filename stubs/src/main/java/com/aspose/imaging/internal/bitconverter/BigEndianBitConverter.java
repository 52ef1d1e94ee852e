package com.aspose.imaging.internal.bitconverter;

import com.aspose.imaging.internal.conversion.BigEndianConverter;

/**
 * Stand-in for the imaging library's big-endian bit converter, written from the calls in
 * 003_com; the work is done by the big-endian converter.
 */
public final class BigEndianBitConverter {
    private BigEndianBitConverter() {
    }

    public static short toInt16(byte[] data, int offset) {
        return BigEndianConverter.toInt16(data, offset);
    }

    public static int toInt32(byte[] data, int offset) {
        return BigEndianConverter.toInt32(data, offset);
    }

    public static byte[] int16ToBytes(short value) {
        return BigEndianConverter.getBytes(value);
    }

    public static byte[] int32ToBytes(int value) {
        return BigEndianConverter.getBytes(value);
    }

    public static byte[] uint32ToBytes(long value) {
        return BigEndianConverter.getUInt32Bytes(value);
    }

    public static byte[] int64ToBytes(long value) {
        return BigEndianConverter.getBytes(value);
    }

    public static void writeInt16(short value, byte[] data, int offset) {
        BigEndianConverter.writeBytes(value, data, offset);
    }

    public static void writeInt32(int value, byte[] data, int offset) {
        BigEndianConverter.writeBytes(value, data, offset);
    }
}
