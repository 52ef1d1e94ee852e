package com.aspose.imaging.internal.compression;

import com.aspose.imaging.StreamContainer;

/**
 * Stand-in for the imaging library's PackBits reader: decodes PackBits runs from the next
 * compressedLength bytes of the container. A header byte n of 0..127 copies the next n + 1 bytes,
 * -127..-1 repeats the next byte 1 - n times, and -128 is skipped.
 */
public class PackBitsReader {
    private final StreamContainer container;
    private int remaining;
    private int literal;
    private int repeat;
    private byte repeated;

    public PackBitsReader(StreamContainer container, int compressedLength) {
        this.container = container;
        this.remaining = compressedLength;
    }

    /** Decodes up to count bytes into buffer; returns how many were decoded. */
    public int read(byte[] buffer, int offset, int count) {
        int done = 0;
        while (done < count) {
            if (literal > 0) {
                int b = nextByte();
                if (b < 0) {
                    break;
                }
                buffer[offset + done++] = (byte) b;
                literal--;
            } else if (repeat > 0) {
                buffer[offset + done++] = repeated;
                repeat--;
            } else {
                int header = nextByte();
                if (header < 0) {
                    break;
                }
                byte n = (byte) header;
                if (n >= 0) {
                    literal = n + 1;
                } else if (n != -128) {
                    int b = nextByte();
                    if (b < 0) {
                        break;
                    }
                    repeated = (byte) b;
                    repeat = 1 - n;
                }
            }
        }
        return done;
    }

    public void close() {
        remaining = 0;
    }

    private int nextByte() {
        if (remaining <= 0) {
            return -1;
        }
        remaining--;
        return container.readByte();
    }
}
