package com.aspose.imaging;

import com.aspose.imaging.system.IDisposable;
import com.aspose.imaging.system.io.Stream;

/**
 * Stand-in for the imaging library's StreamContainer, written from the calls in 003_com: a
 * seekable byte container over a Stream. Closing it closes the stream only when it was made to
 * dispose it.
 */
public class StreamContainer implements IDisposable {
    private final Stream stream;
    private final boolean disposeStream;

    public StreamContainer(Stream stream) {
        this(stream, false);
    }

    public StreamContainer(Stream stream, boolean disposeStream) {
        if (stream == null) {
            throw new IllegalArgumentException("stream");
        }
        this.stream = stream;
        this.disposeStream = disposeStream;
    }

    public Stream getStream() {
        return stream;
    }

    public Stream getInternalStream() {
        return stream;
    }

    public long getLength() {
        return stream.getLength();
    }

    public long getPosition() {
        return stream.getPosition();
    }

    public void setPosition(long value) {
        stream.setPosition(value);
    }

    public long seek(long offset, int origin) {
        return stream.seek(offset, origin);
    }

    /** Reads up to buffer.length bytes; returns how many were read. */
    public int read(byte[] buffer) {
        return read(buffer, 0, buffer.length);
    }

    public int read(byte[] buffer, int offset, int count) {
        int total = 0;
        while (total < count) {
            int n = stream.read(buffer, offset + total, count - total);
            if (n <= 0) {
                break;
            }
            total += n;
        }
        return total;
    }

    public int readByte() {
        return stream.readByte();
    }

    public void write(byte[] bytes) {
        stream.write(bytes, 0, bytes.length);
    }

    public void write(byte[] bytes, int offset, int count) {
        stream.write(bytes, offset, count);
    }

    public void writeByte(byte value) {
        stream.writeByte(value);
    }

    /** All bytes of the container; the position is kept. */
    public byte[] toBytes() {
        return toBytes(0, getLength());
    }

    /** count bytes from position; the position is kept. */
    public byte[] toBytes(long position, long count) {
        long saved = stream.getPosition();
        try {
            stream.setPosition(position);
            byte[] result = new byte[(int) count];
            int n = read(result);
            if (n < count) {
                throw new IllegalArgumentException("Not enough data: " + n + " of " + count + " bytes");
            }
            return result;
        } finally {
            stream.setPosition(saved);
        }
    }

    public void close() {
        dispose();
    }

    @Override
    public void dispose() {
        if (disposeStream) {
            stream.dispose();
        }
    }
}
