// Stand-in for com.aspose.foundation.base.BinaryReader (the Aspose foundation library, not served by any
// registry): a big-endian reader over a byte array, as PCL soft-font data needs. Written from its callers.
package com.aspose.foundation.base;

import java.nio.ByteBuffer;

public class BinaryReader
{
    private final ByteBuffer buffer;

    public BinaryReader(byte[] data)
    {
        buffer = ByteBuffer.wrap(data);
    }

    public int readByte()
    {
        return buffer.get();
    }

    public boolean readBoolean()
    {
        return buffer.get() != 0;
    }

    public short readUInt16()
    {
        return buffer.getShort();
    }

    public short readInt16()
    {
        return buffer.getShort();
    }

    public int readInt32()
    {
        return buffer.getInt();
    }

    public byte[] readBytes(int count)
    {
        byte[] result = new byte[count];
        buffer.get(result);
        return result;
    }

    public byte[] readBlock(int count)
    {
        return readBytes(count);
    }

    public int read(byte[] target, int offset, int count)
    {
        int n = Math.min(count, buffer.remaining());
        buffer.get(target, offset, n);
        return n;
    }

    public int getPosition()
    {
        return buffer.position();
    }

    public long getLength()
    {
        return buffer.limit();
    }
}
