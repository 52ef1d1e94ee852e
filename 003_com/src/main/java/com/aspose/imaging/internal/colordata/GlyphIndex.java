/*
 * Wraps one glyph index and writes it as four bytes: a 16-bit value followed by the fixed pair 0,
 * 1. These are the 4 bytes per glyph that ShapeDescriptor.getDataSize counts.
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

    public void writeTo(StreamContainer streamContainer, int type)
    {
        if (streamContainer == null)
        {
            throw new ArgumentNullException("streamContainer");
        }
        // Casting to byte keeps only the low 8 bits and the mask makes the result unsigned, so the
        // 16-bit value lies in 0 to 255; an index of 0x141 is written as 0x41.
        streamContainer.write(BitConverter.getBytes((short) ((byte) this.getIndex() & 0xff)));
        streamContainer.write(new byte[] { 0, 1 });
    }
}
