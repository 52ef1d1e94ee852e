package com.aspose.imaging.system.io;

import java.util.Arrays;

/**
 * Stand-in for the imaging library's MemoryStream (its .NET shim): a growable byte array with a
 * position.
 */
public class MemoryStream extends Stream {
    private byte[] buffer;
    private int length;
    private int position;

    public MemoryStream() {
        this(new byte[0]);
    }

    /**
     * The capacity is ignored and the buffer starts empty, unlike .NET's MemoryStream, which
     * allocates it up front.
     */
    public MemoryStream(int capacity) {
        this();
    }

    public MemoryStream(byte[] data) {
        buffer = data;
        length = data.length;
    }

    @Override
    public boolean canRead() {
        return true;
    }

    @Override
    public boolean canSeek() {
        return true;
    }

    @Override
    public boolean canWrite() {
        return true;
    }

    @Override
    public long getLength() {
        return length;
    }

    @Override
    public void setLength(long value) {
        ensureCapacity((int) value);
        if (value > length) {
            Arrays.fill(buffer, length, (int) value, (byte) 0);
        }
        length = (int) value;
        position = Math.min(position, length);
    }

    @Override
    public long getPosition() {
        return position;
    }

    @Override
    public void setPosition(long value) {
        if (value < 0 || value > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("Position out of range: " + value);
        }
        position = (int) value;
    }

    @Override
    public void flush() {
    }

    @Override
    public long seek(long offset, int origin) {
        long base = origin == 0 ? 0 : origin == 1 ? position : length;
        setPosition(base + offset);
        return position;
    }

    @Override
    public int read(byte[] target, int offset, int count) {
        int n = Math.max(0, Math.min(count, length - position));
        System.arraycopy(buffer, position, target, offset, n);
        position += n;
        return n;
    }

    @Override
    public void write(byte[] source, int offset, int count) {
        int end = position + count;
        // A wrapped array is replaced by a larger copy here, whereas .NET's MemoryStream over a
        // given array cannot grow and throws.
        ensureCapacity(end);
        if (position > length) {
            Arrays.fill(buffer, length, position, (byte) 0);
        }
        System.arraycopy(source, offset, buffer, position, count);
        position = end;
        length = Math.max(length, end);
    }

    /** A copy of the bytes written, whatever the position. */
    public byte[] toArray() {
        return Arrays.copyOf(buffer, length);
    }

    private void ensureCapacity(int size) {
        if (size > buffer.length) {
            buffer = Arrays.copyOf(buffer, Math.max(size, buffer.length * 2));
        }
    }
}
