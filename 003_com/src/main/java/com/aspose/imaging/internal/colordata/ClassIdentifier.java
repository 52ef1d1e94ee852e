/*
 * Wraps the raw bytes of a block identifier and writes them after a four-byte prefix. The prefix
 * is four zero bytes when useFixedLength is set, otherwise the byte count as a big-endian int32.
 * The byte-array and ASCII-string constructors set the flag only for exactly four bytes, the int
 * and long constructors always set it, and the two-argument constructors take it from the caller.
 */
package com.aspose.imaging.internal.colordata;

import com.aspose.imaging.StreamContainer;
import com.aspose.imaging.internal.Exceptions.ArgumentNullException;
import com.aspose.imaging.internal.Exceptions.ArgumentOutOfRangeException;
import com.aspose.imaging.internal.bitconverter.BigEndianBitConverter;
import com.aspose.imaging.internal.text.Encoding;

public class ClassIdentifier
{
    private final byte[] classId;
    private boolean useFixedLength;

    public ClassIdentifier(byte[] classID)
    {
        this.useFixedLength = true;
        if (classID == null)
        {
            throw new ArgumentNullException("classID");
        }
        else
        {
            // The array is stored without copying, so later changes by the caller show up in
            // getClassId and write.
            this.classId = classID;
            this.useFixedLength = this.classId.length == 4;
        }
    }

    public ClassIdentifier(byte[] classID, boolean useFixedLength)
    {
        this.useFixedLength = true;
        if (classID == null)
        {
            throw new ArgumentNullException("classID");
        }
        else
        {
            this.classId = classID;
            this.useFixedLength = useFixedLength;
        }
    }

    public ClassIdentifier(String classID, boolean useFixedLength)
    {
        this(classID);
        this.useFixedLength = useFixedLength;
    }

    public ClassIdentifier(int classID)
    {
        this.useFixedLength = true;
        this.classId = BigEndianBitConverter.int32ToBytes(classID);
    }

    public ClassIdentifier(long classID)
    {
        this.useFixedLength = true;
        // Eight bytes but still fixed-length, so write emits four zero bytes and then all eight,
        // twelve bytes in total.
        this.classId = BigEndianBitConverter.int64ToBytes(classID);
    }

    public ClassIdentifier(String classID)
    {
        this.useFixedLength = true;
        if (classID == null)
        {
            throw new ArgumentNullException("classID");
        }
        else if (classID.length() == 0)
        {
            throw new ArgumentOutOfRangeException("classID", "Must have at least one symbol.");
        }
        else
        {
            this.classId = Encoding.getEncoding("us-ascii").getBytes(classID);
            this.useFixedLength = this.classId.length == 4;
        }
    }

    public byte[] getClassId()
    {
        return this.classId;
    }

    public String getName()
    {
        int len = this.classId.length;

        // Cuts the name at the first zero byte and ignores any bytes after it.
        for(int i = 0; i < this.classId.length; ++i)
        {
            int b = this.classId[i] & 255;
            if (b == 0)
            {
                len = i;
                break;
            }
        }

        return Encoding.getEncoding("us-ascii").getString(this.classId, 0, len);
    }

    public int getLength()
    {
        // Counts the four-byte prefix in both modes, matching what write emits. For example,
        // "useLegacy" gives 4 + 9 = 13.
        return 4 + this.classId.length;
    }

    public void write(StreamContainer stream)
    {
        if (this.useFixedLength)
        {
            stream.write(new byte[4]);
        }
        else
        {
            stream.write(BigEndianBitConverter.int32ToBytes(this.classId.length));
        }

        stream.write(this.classId);
    }

    public static ClassIdentifier createNull()
    {
        // The identifier is one byte long, so write emits the int32 length 1 followed by a single
        // zero byte.
        return new ClassIdentifier("\0");
    }
}
