// Stand-in for com.aspose.foundation.base.ByteReader (the Aspose foundation library, not served by any
// registry): a big-endian reader over a byte array. Written from its callers.
package com.aspose.foundation.base;

import java.nio.ByteBuffer;

public class ByteReader
{
    private final ByteBuffer buffer;

    public ByteReader(byte[] data)
    {
        buffer = ByteBuffer.wrap(data);
    }

    public int readByte()
    {
        return buffer.get();
    }

    public int readShort()
    {
        return buffer.getShort();
    }

    public byte[] readBytes(int count)
    {
        byte[] result = new byte[Math.min(count, buffer.remaining())];
        buffer.get(result);
        return result;
    }
}
