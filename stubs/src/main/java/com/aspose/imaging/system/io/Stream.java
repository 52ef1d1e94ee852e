package com.aspose.imaging.system.io;

import com.aspose.imaging.system.IDisposable;

/**
 * Stand-in for the imaging library's Stream (its .NET shim), written from the calls in 003_com:
 * a seekable byte stream. Seek origins are 0 (begin), 1 (current) and 2 (end).
 */
public abstract class Stream implements IDisposable {

    public abstract boolean canRead();

    public abstract boolean canSeek();

    public abstract boolean canWrite();

    public abstract long getLength();

    public abstract void setLength(long value);

    public abstract long getPosition();

    public abstract void setPosition(long value);

    public abstract void flush();

    public abstract long seek(long offset, int origin);

    /** Reads up to count bytes; returns how many were read, 0 at the end. */
    public abstract int read(byte[] buffer, int offset, int count);

    public abstract void write(byte[] buffer, int offset, int count);

    /** Returns the next byte (0..255), or -1 at the end. */
    public int readByte() {
        byte[] one = new byte[1];
        return read(one, 0, 1) == 1 ? one[0] & 0xFF : -1;
    }

    public void writeByte(byte value) {
        write(new byte[] {value}, 0, 1);
    }

    public void close() {
        dispose();
    }

    @Override
    public void dispose() {
    }
}
