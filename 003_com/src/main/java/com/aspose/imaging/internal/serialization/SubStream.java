package com.aspose.imaging.internal.serialization;

import com.aspose.imaging.internal.Exceptions.NotSupportedException;
import com.aspose.imaging.system.io.Stream;

/**
 * Implements the usage of a nested stream
 */
public class SubStream extends Stream {
    private final Stream baseStream;
    private final long baseOffset;
    private final long fixedLength;

    /**
     * Create a new instance of the <see cref="SubStream"/> class
     *
     * @param baseStream  The underlying stream.
     * @param fixedLength The fixed length.
     */
    public SubStream(Stream baseStream, long fixedLength) {
        this.baseStream = baseStream;
        this.fixedLength = fixedLength;
        baseOffset = baseStream.getPosition();
    }

    @Override
    public boolean canRead() {
        return baseStream.canRead();
    }

    @Override
    public boolean canSeek() {
        return baseStream.canSeek();
    }

    @Override
    public boolean canWrite() {
        return baseStream.canWrite();
    }

    @Override
    public long getLength() {
        return fixedLength <= 0 ? baseStream.getLength() - baseOffset : fixedLength;
    }

    @Override
    public long getPosition() {
        return baseStream.getPosition() - baseOffset;
    }

    /**
     * @param value The new position.
     */
    @Override
    public void setPosition(long value) {
        baseStream.setPosition(value + baseOffset);
    }

    /**
     * Clears all buffers for this stream and causes any buffered data to be written to the underlying device.
     */
    @Override
    public void flush() {
        baseStream.flush();
    }

    /**
     * Sets the position within the current stream
     *
     * @param offset The point relative to origin from which to begin seeking.
     * @param origin Specifies the beginning, the end, or the current position as a reference point for origin, using a value of type SeekOrigin.
     * @return The new position within the current stream.
     */
    @Override
    public long seek(long offset, int origin) {
        switch (origin) {
            case 0 /*SeekOrigin.Begin*/:
                setPosition(offset);
                break;
            case 1 /*SeekOrigin.Current*/:
                setPosition(getPosition() + offset);
                break;
            case 2 /*SeekOrigin.End*/:
                setPosition(getLength() + offset);
                break;
            default:
                throw new NotSupportedException();
        }

        return getPosition();
    }

    /**
     * Sets the length of the stream; not supported for a fixed size stream
     *
     * @param value The desired length of the current stream in bytes.
     */
    @Override
    public void setLength(long value) {
        if (fixedLength > 0) {
            throw new NotSupportedException("This operation is not supported in fixed size stream.");
        }

        baseStream.setLength(value + baseOffset);
    }

    /**
     * Reads a sequence of bytes from the current stream and advances the position within the stream by the number of bytes read
     *
     * @param buffer The buffer.
     * @param offset The offset for the writing data.
     * @param count  The count.
     * @return The total number of bytes read into the buffer. This can be less than the number of bytes requested if that many bytes are not currently available or zero if the end of the stream has been reached.
     */
    @Override
    public int read(byte[] buffer, int offset, int count) {
        if (getPosition() + count > getLength()) {
            count = (int) Math.max(0, getLength() - getPosition());
        }

        return baseStream.read(buffer, offset, count);
    }

    /**
     * Writes a sequence of bytes to the current stream and advances the current position within this stream by the number of bytes written
     *
     * @param buffer The buffer.
     * @param offset The offset.
     * @param count  The count.
     */
    @Override
    public void write(byte[] buffer, int offset, int count) {
        baseStream.write(buffer, offset, count);
    }
}
