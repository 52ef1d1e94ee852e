package com.aspose.imaging.internal.compression;

import com.aspose.imaging.internal.streams.BandBuffers;

/**
 * Stand-in for the imaging library's RLE (PackBits) compressor of PSD channel rows, written from
 * the calls in 003_com: each row of rowSize bytes is PackBits-encoded into the compressed band
 * and its encoded length goes to the row-length band, as 2 big-endian bytes (4 in the wide mode
 * of 16-bit documents). PackBitsReader reads the rows back.
 */
public class RleCompressor {
    private final int rowSize;
    private final int height;
    private final BandBuffers.Band rowLengths;
    private final BandBuffers.Band compressed;
    private final boolean wide;

    public RleCompressor(int compressedCapacity, int rowSize, int height, int rowCount, BandBuffers.Band rowLengths,
            BandBuffers.Band compressed, boolean wide) {
        this.rowSize = rowSize;
        this.height = Math.min(height, rowCount);
        this.rowLengths = rowLengths;
        this.compressed = compressed;
        this.wide = wide;
    }

    /** The largest encoded size of the rows: PackBits adds at most one byte per 128. */
    public static int computeBandLength(int rowSize, int height) {
        return height * (rowSize + (rowSize + 127) / 128);
    }

    public void compress(byte[] data, int offset, int count) {
        if (count < rowSize * height) {
            throw new IllegalArgumentException("Channel data too short: " + count + " of " + rowSize * height + " bytes.");
        }
        for (int row = 0; row < height; row++) {
            byte[] encoded = encode(data, offset + row * rowSize, rowSize);
            compressed.write(encoded, 0, encoded.length);
            int n = encoded.length;
            byte[] length = wide ? new byte[] {(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n}
                    : new byte[] {(byte) (n >> 8), (byte) n};
            rowLengths.write(length, 0, length.length);
        }
    }

    /** PackBits: runs of 2 to 128 equal bytes as (1 - n, byte); other bytes as (n - 1, n bytes). */
    private static byte[] encode(byte[] data, int start, int count) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream(count + count / 128 + 1);
        int i = start;
        int end = start + count;
        while (i < end) {
            int run = 1;
            while (i + run < end && run < 128 && data[i + run] == data[i]) {
                run++;
            }
            if (run >= 2) {
                out.write(1 - run);
                out.write(data[i]);
                i += run;
                continue;
            }
            int literal = 1;
            while (i + literal < end && literal < 128
                    && !(i + literal + 1 < end && data[i + literal] == data[i + literal + 1])) {
                literal++;
            }
            out.write(literal - 1);
            out.write(data, i, literal);
            i += literal;
        }
        return out.toByteArray();
    }
}
