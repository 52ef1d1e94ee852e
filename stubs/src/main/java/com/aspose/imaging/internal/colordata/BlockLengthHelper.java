package com.aspose.imaging.internal.colordata;

import com.aspose.imaging.StreamContainer;
import com.aspose.imaging.internal.conversion.BigEndianConverter;

/**
 * Stand-in for the imaging library's PSD block length helper, written from the calls in 003_com:
 * block bodies are padded with zeros to a multiple of 4 bytes, and once a body is written its
 * (padded) length goes into the 4-byte length field just before it.
 */
public final class BlockLengthHelper {
    private BlockLengthHelper() {
    }

    public static int alignLength(int length) {
        return (length + 3) & ~3;
    }

    public static int padLength(int length) {
        return alignLength(length);
    }

    public static int alignSize(int length) {
        return alignLength(length);
    }

    /** Pads the body that starts at bodyStart and writes its length before it; the position ends after the body. */
    public static void writeLength(StreamContainer stream, long bodyStart) {
        long end = stream.getPosition();
        int length = (int) (end - bodyStart);
        int padded = alignLength(length);
        if (padded > length) {
            stream.write(new byte[padded - length]);
            end += padded - length;
        }
        stream.seek(bodyStart - 4, 0);
        stream.write(BigEndianConverter.getUInt32Bytes(padded));
        stream.seek(end, 0);
    }

    public static void writeBlockLength(StreamContainer stream, long bodyStart) {
        writeLength(stream, bodyStart);
    }
}
