/*
 * Writes ints and shorts to an output stream in little-endian byte order, so writeInt(0x01020304)
 * emits 04 03 02 01. Each write reuses one 4-byte buffer and one scratch array, and single bytes
 * and byte ranges pass straight through to the stream.
 */
package aspose.pcl.render;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class LittleEndianWriter
{
    private ByteBuffer buffer;
    private final OutputStream out;
    private byte[] bytes;

    public LittleEndianWriter(OutputStream output)
    {
        buffer = ByteBuffer.allocate(4);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        bytes = new byte[4];

        out = output;
    }

    public OutputStream getStream()
    {
        return out;
    }

    public void writeInt(int value) throws IOException
    {
        // Resetting the position lets the same buffer be reused for every value.
        buffer.position(0);

        try
        {
            buffer.putInt(value);
        }
        catch (BufferOverflowException ex)
        {
            buffer = ByteBuffer.allocate(4);
            buffer.order(ByteOrder.LITTLE_ENDIAN);

            buffer.putInt(value);
        }

        // Flip sets the limit to the four bytes just written, so get reads exactly them in
        // little-endian order.
        buffer.flip();

        buffer.get(bytes);
        out.write(bytes);
    }

    public void writeIntValue(int value) throws IOException
    {
        writeInt(value);
    }

    public void writeShort(short value) throws IOException
    {
        buffer.position(0);

        buffer.putShort(value);

        buffer.flip();

        // Only the first two bytes of the scratch array are filled and written, so a short emits 2
        // bytes.
        buffer.get(bytes, 0, 2);
        out.write(bytes, 0, 2);
    }

    public void writeShortValue(short value) throws IOException
    {
        writeShort(value);
    }

    public void writeByte(byte data) throws IOException
    {
        out.write(data);
    }

    public void writeBytes(byte[] buffer, int start, int bytesToWrite) throws IOException
    {
        out.write(buffer, start, bytesToWrite);
    }

}
