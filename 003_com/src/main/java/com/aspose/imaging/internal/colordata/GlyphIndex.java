/*
 * Holds one 16-bit glyph index and writes it into a stream container as a four-byte record.
 */
package com.aspose.imaging.internal.colordata;

import com.aspose.imaging.StreamContainer;
import com.aspose.imaging.internal.Exceptions.ArgumentNullException;
import com.aspose.imaging.internal.bits.BitConverter;

public class GlyphIndex
{
    public char getIndex()
    {
        return index;
    }

    public void setIndex(char value)
    {
        index = value;
    }

    private char index;

    /**
     * Throws before any byte is written if the stream is null. The char-to-short cast keeps all 16
     * bits, so an index of 65535 goes out as the two bytes of -1.
     */
    public void writeTo(StreamContainer streamContainer, int type)
    {
        if (streamContainer == null)
        {
            throw new ArgumentNullException("streamContainer");
        }
        // Each glyph takes 4 bytes. The first 2 hold the 16-bit index, then the constant bytes 0, 1.
        streamContainer.write(BitConverter.getBytes((short) this.getIndex()));
        streamContainer.write(new byte[] { 0, 1 });
    }
}
