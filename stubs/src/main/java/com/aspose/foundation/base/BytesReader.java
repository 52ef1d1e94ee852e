// Stand-in for com.aspose.foundation.base.BytesReader (the Aspose foundation library, not served by any
// registry): a big-endian reader over a byte array that exposes its buffer. Written from its callers.
package com.aspose.foundation.base;

import java.nio.ByteBuffer;

public class BytesReader
{
    private final ByteBuffer buffer;

    public BytesReader(byte[] data)
    {
        buffer = ByteBuffer.wrap(data);
    }

    public int readByte()
    {
        return buffer.get();
    }

    public short readShort()
    {
        return buffer.getShort();
    }

    public int readUInt16()
    {
        return buffer.getShort() & 0xFFFF;
    }

    public float readFloat()
    {
        return buffer.getFloat();
    }

    public int read(byte[] target, int offset, int count)
    {
        int n = Math.min(count, buffer.remaining());
        buffer.get(target, offset, n);
        return n;
    }

    public ByteBuffer getBuffer()
    {
        return buffer;
    }
}
