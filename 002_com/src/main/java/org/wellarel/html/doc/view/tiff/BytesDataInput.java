/*
 * Reads primitive values from an in-memory byte array through the DataInput interface, big-endian
 * by default with little-endian variants, and supports seeking. Every read goes through read or
 * readBytes, which first hand out a pending pushback byte and then bytes from buf at pos.
 * Positions passed to seek and returned by position are relative to origin, and seek drops any
 * pushback.
 */
package org.wellarel.html.doc.view.tiff;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

public class BytesDataInput implements DataInput
{

	public BytesDataInput(byte bytes[])
	{
	    hasPushback = false;
	    origin = 0;
        buf = bytes;
    }

    public int read()
        throws IOException
    {
        if(hasPushback)
        {
            hasPushback = false;
            return pushback & 0xff;
        }
        if(pos >= buf.length)
            return -1;
        else
            return buf[pos++] & 0xff;
    }

    /**
     * Returns the count delivered, including a pushback byte. A request past the end is cut to
     * what remains: asking for 10 bytes with 4 left copies 4 and returns 4. -1 means pos was
     * already at the end.
     */
    public int readBytes(byte data[], int offset, int length)
        throws IOException
    {
        if(length == 0)
            return 0;
        int delta = 0;
        if(hasPushback)
        {
            hasPushback = false;
            if(length == 1)
            {
                data[offset] = pushback;
                return 1;
            }
            delta = 1;
            data[offset++] = pushback;
            length--;
        }
        if(pos >= buf.length)
            return -1;
        if(pos + length > buf.length)
            length = buf.length - pos;
        System.arraycopy(buf, pos, data, offset, length);
        pos += length;
        return length + delta;
    }

    public void readFully(byte data[])
        throws IOException
    {
        readFully(data, 0, data.length);
    }

    /**
     * Loops because readBytes may deliver fewer bytes than asked, and turns end of data into
     * EOFException instead of a short result.
     */
    public void readFully(byte data[], int offset, int length)
        throws IOException
    {
        int n = 0;
        do
        {
            int r = readBytes(data, offset + n, length - n);
            if(r < 0)
                throw new EOFException();
            n += r;
        } while(n < length);

    }

    /**
     * The long count is narrowed to int before skipping.
     */
    public long skip(long n)
        throws IOException
    {
        return skipBytes((int)n);
    }

    /**
     * Clamps the target to remaining() and returns how far the position moved, plus one for a
     * consumed pushback byte; n of zero or less skips nothing.
     */
    public int skipBytes(int n)
        throws IOException
    {
        if(n <= 0)
            return 0;
        int d = 0;
        if(hasPushback)
        {
            hasPushback = false;
            if(n == 1)
                return 1;
            n--;
            d = 1;
        }
        int pos = position();
        int len = remaining();
        int newpos = pos + n;
        if(newpos > len)
            newpos = len;
        seek(newpos);
        return (newpos - pos) + d;
    }

    protected void syncPosition()
        throws IOException
    {
    }

    /**
     * Size of the array past origin; skipBytes uses it as the highest position it will seek to.
     */
    public int remaining()
        throws IOException
    {
        return buf.length - origin;
    }

    public void seek(int position)
        throws IOException
    {
        position += origin;
        hasPushback = false;
        pos = position;
    }

    public void seekLong(long position)
        throws IOException
    {
        seek((int)position);
    }

    /**
     * A pending pushback byte counts as not yet read, so it is subtracted.
     */
    public int position()
        throws IOException
    {
        syncPosition();
        int p = (hasPushback ? 1 : 0);
        return (pos - p) - origin;
    }

    public boolean readBoolean()
        throws IOException
    {
        int ch = read();
        if(ch < 0)
            throw new EOFException();
        else
            return ch != 0;
    }

    public byte readByte()
        throws IOException
    {
        int ch = read();
        if(ch < 0)
            throw new EOFException();
        else
            return (byte)ch;
    }

    public int readUnsignedByte()
        throws IOException
    {
        int ch = read();
        if(ch < 0)
            throw new EOFException();
        else
            return ch;
    }

    public short readShort()
        throws IOException
    {
        int ch1 = read();
        int ch2 = read();
        // read returns -1 at the end and -1 has the sign bit set, so the OR is negative exactly
        // when a byte is missing. Bytes 0xFF 0xFE give 65534, which the short cast turns into -2.
        if((ch1 | ch2) < 0)
            throw new EOFException();
        else
            return (short)((ch1 << 8) + ch2);
    }

    public final short readShortLE()
        throws IOException
    {
        int ch1 = read();
        int ch2 = read();
        if((ch1 | ch2) < 0)
            throw new EOFException();
        else
            return (short)((ch2 << 8) + (ch1 << 0));
    }

    public int readUnsignedShort()
        throws IOException
    {
        int ch1 = read();
        int ch2 = read();
        if((ch1 | ch2) < 0)
            throw new EOFException();
        else
            return (ch1 << 8) + ch2;
    }

    public final int readUnsignedShortLE()
        throws IOException
    {
        int ch1 = read();
        int ch2 = read();
        if((ch1 | ch2) < 0)
            throw new EOFException();
        else
            return (ch2 << 8) + (ch1 << 0);
    }

    public char readChar()
        throws IOException
    {
        int ch1 = read();
        int ch2 = read();
        if((ch1 | ch2) < 0)
            throw new EOFException();
        else
            return (char)((ch1 << 8) + ch2);
    }

    public int readInt()
        throws IOException
    {
        int ch1 = read();
        int ch2 = read();
        int ch3 = read();
        int ch4 = read();
        if((ch1 | ch2 | ch3 | ch4) < 0)
            throw new EOFException();
        else
            return (ch1 << 24) + (ch2 << 16) + (ch3 << 8) + (ch4 << 0);
    }

    public final int readIntLE()
        throws IOException
    {
        int ch1 = read();
        int ch2 = read();
        int ch3 = read();
        int ch4 = read();
        if((ch1 | ch2 | ch3 | ch4) < 0)
            throw new EOFException();
        else
            return (ch4 << 24) + (ch3 << 16) + (ch2 << 8) + (ch1 << 0);
    }

    public final long readUnsignedInt()
        throws IOException
    {
        // Reading into longs makes a first byte of 0x80 or more yield a positive value up to
        // 4294967295 rather than wrapping negative.
        long ch1 = read();
        long ch2 = read();
        long ch3 = read();
        long ch4 = read();
        if((ch1 | ch2 | ch3 | ch4) < 0L)
            throw new EOFException();
        else
            return (ch1 << 24) + (ch2 << 16) + (ch3 << 8) + (ch4 << 0);
    }

    public final long readUnsignedIntLE()
        throws IOException
    {
        long ch1 = read();
        long ch2 = read();
        long ch3 = read();
        long ch4 = read();
        if((ch1 | ch2 | ch3 | ch4) < 0L)
            throw new EOFException();
        else
            return (ch4 << 24) + (ch3 << 16) + (ch2 << 8) + (ch1 << 0);
    }

    public long readLong()
        throws IOException
    {
        // The low word is masked to unsigned so its sign bit cannot subtract from the high word:
        // 0x00000001 then 0xFFFFFFFF gives 0x1FFFFFFFF rather than 0xFFFFFFFF.
        return (((long)(readInt()) << 32) + ((long)readInt() & 0xffffffffL));
    }

    public final long readLongLE()
        throws IOException
    {
        // the low-order word comes first
        int low = readIntLE();
        return (((long)(readIntLE()) << 32) + ((long)low & 0xffffffffL));
    }

    public float readFloat()
        throws IOException
    {
        return Float.intBitsToFloat(readInt());
    }

    public final float readFloatLE()
        throws IOException
    {
        return Float.intBitsToFloat(readIntLE());
    }

    public double readDouble()
        throws IOException
    {
        return Double.longBitsToDouble(readLong());
    }

    public final double readDoubleLE()
        throws IOException
    {
        return Double.longBitsToDouble(readLongLE());
    }

    public String readLine()
        throws IOException
    {
        StringBuffer input;
        input = new StringBuffer();
        int c = -1;
        boolean eol = false;
        // A line ends at LF, CR, CR LF or end of data. After CR the next byte is peeked, and seek
        // restores the position when it is not LF, so "ab\r\ncd" yields "ab" then "cd". Each byte
        // becomes one char, with no charset decoding.
        while(!eol) 
            switch(c = read())
            {
            case -1: 
            case 10: // '\n'
                eol = true;
                break;

            case 13: // '\r'
                eol = true;
                int c2 = position();
                if(read() != 10)
                    seek(c2);
                break;

            default:
                input.append((char)c);
                break;
            }
        // null means end of data only when nothing was collected; a final unterminated line is
        // still returned.
        if(c == -1 && input.length() == 0)
            return null;
        else
            return input.toString();
    }

    public String readUTF()
        throws IOException
    {
        // DataInputStream.readUTF reads a 2-byte big-endian length, then that many bytes of
        // modified UTF-8, from this input.
        return DataInputStream.readUTF(this);
    }

    /**
     * Backing array, held as the reference passed to the constructor.
     */
    byte buf[];
    /**
     * Absolute index of the next byte in buf, starting at 0.
     */
    int pos;
    /**
     * While set, read and readBytes return pushback before touching buf; any seek clears it.
     */
    boolean hasPushback;
    byte pushback;
    /**
     * Offset added to positions in seek and subtracted in position; the constructor sets it to 0.
     */
    private int origin;
}
