package com.aspose.imaging.internal.streams;

import com.aspose.imaging.StreamContainer;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the imaging library's band buffers, written from the calls in 003_com: the two
 * growing byte buffers of RLE channel encoding, one for the compressed rows and one for the row
 * lengths. The sizes given are starting capacities.
 */
public final class BandBuffers {
    private BandBuffers() {
    }

    public static void create(int rowLengthsCapacity, int compressedCapacity, Band[] compressed, Band[] rowLengths) {
        compressed[0] = new Band(compressedCapacity);
        rowLengths[0] = new Band(rowLengthsCapacity);
    }

    /** A growing byte buffer. */
    public static final class Band {
        private final ByteArrayOutputStream bytes;

        public Band(int capacity) {
            bytes = new ByteArrayOutputStream(Math.max(capacity, 16));
        }

        public void write(byte[] data, int offset, int count) {
            bytes.write(data, offset, count);
        }

        public int getLength() {
            return bytes.size();
        }

        public void writeTo(StreamContainer stream) {
            stream.write(bytes.toByteArray());
        }
    }
}
