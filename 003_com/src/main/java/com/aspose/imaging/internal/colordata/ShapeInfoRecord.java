/*
 * Describes one info record of a shape: a version, a type code, three Pascal-style names, flags
 * and two extents. getSerializedSize predicts the bytes writeTo emits, which lets ShapeDescriptor
 * size its body before writing it.
 */
package com.aspose.imaging.internal.colordata;

import com.aspose.imaging.StreamContainer;
import com.aspose.imaging.internal.Exceptions.ArgumentNullException;
import com.aspose.imaging.internal.bits.BitConverter;
import com.aspose.imaging.internal.strings.StringSerializer;

public class ShapeInfoRecord
{
    public short getVersion()
    {
        return version;
    }

    public void setVersion(short value)
    {
        version = value;
    }

    private short version;

    public int getTypeCode()
    {
        return typeCode;
    }

    public void setTypeCode(int value)
    {
        typeCode = value;
    }

    private int typeCode;

    public String getPrimaryName()
    {
        return primaryName;
    }

    public void setPrimaryName(String value)
    {
        primaryName = value;
    }

    private String primaryName;

    public String getSecondaryName()
    {
        return secondaryName;
    }

    public void setSecondaryName(String value)
    {
        secondaryName = value;
    }

    private String secondaryName;

    public String getTertiaryName()
    {
        return tertiaryName;
    }

    public void setTertiaryName(String value)
    {
        tertiaryName = value;
    }

    private String tertiaryName;

    public short getFlags()
    {
        return flags;
    }

    public void setFlags(short value)
    {
        flags = value;
    }

    private short flags;

    public int getExtentA()
    {
        return extentA;
    }

    public void setExtentA(int value)
    {
        extentA = value;
    }

    private int extentA;

    public int getExtentB()
    {
        return extentB;
    }

    public void setExtentB(int value)
    {
        extentB = value;
    }

    private int extentB;


    /**
     * The fixed parts are version (2) plus typeCode (4) = 6, and flags (2) plus two extents (4
     * each) = 10. A record is therefore 16 bytes plus whatever StringSerializer reports for the
     * three names. The names are summed in a different order than they are written, which does not
     * change the total.
     */
    public int getSerializedSize()
    {
        return 6 +
                StringSerializer.getPascalStringSize(secondaryName) +
                StringSerializer.getPascalStringSize(primaryName) +
                StringSerializer.getPascalStringSize(tertiaryName) +
                10;
    }

    /**
     * Field order here is what getSerializedSize counts: version, type code, primary, secondary
     * and tertiary names, flags, then extentA and extentB.
     */
    public void writeTo(StreamContainer streamContainer)
    {
        // Null is rejected before any byte is written.
        if (streamContainer == null)
        {
            throw new ArgumentNullException("streamContainer");
        }
        streamContainer.write(BitConverter.getBytes(this.getVersion()));
        streamContainer.write(BitConverter.getBytes(this.getTypeCode()));
        StringSerializer.writePascalString(streamContainer, this.getPrimaryName());
        StringSerializer.writePascalString(streamContainer, this.getSecondaryName());
        StringSerializer.writePascalString(streamContainer, this.getTertiaryName());
        streamContainer.write(BitConverter.getBytes(this.getFlags()));
        streamContainer.write(BitConverter.getBytes(this.getExtentA()));
        streamContainer.write(BitConverter.getBytes(this.getExtentB()));
    }
}
