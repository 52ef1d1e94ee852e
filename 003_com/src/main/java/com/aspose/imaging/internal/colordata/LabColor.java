package com.aspose.imaging.internal.colordata;

import com.aspose.imaging.Color;
import com.aspose.imaging.StreamContainer;
import com.aspose.imaging.internal.Exceptions.NotImplementedException;
import com.aspose.imaging.internal.color.ColorConverter;
import com.aspose.imaging.internal.conversion.BitConverter;
import com.aspose.imaging.internal.runtime.Convert;
import com.aspose.imaging.internal.runtime.ObjectExtensions;
import com.aspose.imaging.internal.runtime.StringExtensions;

/**
 * <p>Lab Color data.</p>
 */
public class LabColor extends ColorSpaceData
{
    /**
     * Stored in hundredths: lightness 0..10000 stands for L* 0..100, and the channels
     * -12800..12700 stand for a* and b* -128.00..127.00. toColor divides by 100 before converting.
     */
    private short lightness;
    private short channelA;
    private short channelB;
    private short reserved;
    // Set only when the structure version is 7 and its values were read.
    private boolean supported;
    private short version;
 
    /**
     * <p>Initializes a new instance of the LabColor class.</p>
     */
    public LabColor()
    {
        // The default instance is a zeroed 20-byte block marked as version 7, so its properties
        // can be read and written at once.
        setData(new byte[20]);
        this.version = 7;
        this.supported = true;
    }

    /**
     * <p>Initializes a new instance of the LabColor class.</p>
     *
     * @param data LabColor data.
     */
    public LabColor(byte[] data)
    {
        // The structure is a fixed 20 bytes, and any other length is rejected before anything is
        // read.
        if (data.length != 20)
        {
            throw new com.aspose.imaging.internal.errors.ArgumentException(StringExtensions.concat(new Object[] {"Invalid ", ObjectExtensions.getTypeName(this), " data length"}));
        }

        // Starts as unsupported so that an early return for another version leaves the L, a and b
        // accessors throwing and write falling back to the base class.
        supported = false;
        setData(data);
        // The version is at offset 2. Offsets 0 and 1 are not read here, because getColorSpaceId
        // always returns 2.
        version = BitConverter.toInt16(getData(), 2);
        if (version != 7)
        {
            setData(data);
            return;
        }

        // Version 7 layout: L at 4, a at 6, b at 8, reserved at 10, an Int32 extra value at 12 and
        // an Int32 flag at 16, ending at byte 20.
        lightness = BitConverter.toInt16(getData(), 4);
        channelA = BitConverter.toInt16(getData(), 6);
        channelB = BitConverter.toInt16(getData(), 8);
        reserved = BitConverter.toInt16(getData(), 10);
        setExtraValue(BitConverter.toInt32(getData(), 12));
        setExtraFlag(Convert.toBoolean(BitConverter.toInt32(getData(), 16)));
        supported = true;
    }
    
    /**
     * <p>Get version of the LabColor structure.</p>
     *
     * @return Returns version of the LabColor structure.
     */
    public final short getVersion()
    {
        // Unlike the other getters, this one does not call checkValid, so it works for any
        // version.
        return version;
    }

    /**
     * <p>L* color.</p>
     *
     * @return Returns L* color.
     */
    public final short getLightness()
    {
        checkValid();
        return lightness;
    }

    /**
     * <p>L* color.</p>
     *
     * @param value L* color.
     */
    public final void setLightness(final short value)
    {
        checkValid();
        // Bound is L* in hundredths. For example, 5000 is L* 50.
        if (value >= 0 && value <= 10000)
        {
            lightness = value;
        }
        else
        {
            throw new com.aspose.imaging.internal.errors.ArgumentException("L Color must be in range from 0 to 10000");
        }
    }

    /**
     * <p>a* color.</p>
     *
     * @return Returns a* color.
     */
    public final short getChannelA()
    {
        checkValid();
        return channelA;
    }

    /**
     * <p>a* color.</p>
     *
     * @param value a* color.
     */
    public final void setChannelA(final short value)
    {
        checkValid();
        // Bound is a* in hundredths: -12800..12700 is -128.00..127.00.
        if (value >= -12800 && value <= 12700)
        {
            channelA = value;
        }
        else
        {
            throw new com.aspose.imaging.internal.errors.ArgumentException("A Color must be in range -12800 >= a <= 12700");
        }
    }

    /**
     * <p>b* color.</p>
     *
     * @return Returns b* color.
     */
    public final short getChannelB()
    {
        checkValid();
        return channelB;
    }

    /**
     * <p>b* color.</p>
     *
     * @param value b* color.
     */
    public final void setChannelB(final short value)
    {
        checkValid();
        if (value >= -12800 && value <= 12700)
        {
            channelB = value;
        }
        else
        {
            throw new com.aspose.imaging.internal.errors.ArgumentException("B Color must be in range -12800 >= b <= 12700");
        }
    }

    /**
     * <p>Color space ID.</p>
     *
     * @return Returns Id of the color space.
     */
    @Override
    public short getColorSpaceId()
    {
        return 2;
    }

    /**
     * <p>Color space ID.</p>
     *
     * @param value Id of the color space.
     */
    @Override
    public final void setColorSpaceId(final short value)
    {
        throw new NotImplementedException();
    }

    /**
     * <p>Tag of the color data structure.</p>
     *
     * @return Returns a tag of the color data structure.
     */
    @Override
    public int getTag()
    {
        return 0x7068666C;
    }

    /**
     * <p>Size of the color data structure header.</p>
     *
     * @return Returns length of the color data structure length field.
     */
    @Override
    public int getHeaderSize()
    {
        return 4;
    }

    /**
     * <p>Gets length of the color data in bytes.</p>
     *
     * @return Returns length of the color data structure.
     */
    @Override
    public int getLength()
    {
        return 20;
    }

    /**
     * <p>Converts the object to the <see cref="com.aspose.imaging.Color"/>.</p>
     *
     * @return Returns <see cref="com.aspose.imaging.Color"/> instance of the object.
     */
    @Override
    public Color toColor()
    {
        double[] xValue = { 0.0 };
        double[] yValue = { 0.0 };
        double[] zValue = { 0.0 };
        // Stored values are scaled down from hundredths before conversion. The getters throw
        // NotImplementedException when the data was not version 7.
        ColorConverter.labToXyz(getLightness() / 100.0, getChannelA() / 100.0, getChannelB() / 100.0, xValue, yValue, zValue, 0);
        byte[] rValue = { 0 };
        byte[] gValue = { 0 };
        byte[] bValue2 = { 0 };
        ColorConverter.xyzToRgb(xValue[0], yValue[0], zValue[0], rValue, gValue, bValue2, 0);
        // Java bytes are signed, so masking maps them to 0..255. For example, byte -1 becomes 255.
        return Color.fromArgb(rValue[0] & 0xff, gValue[0] & 0xff, bValue2[0] & 0xff);
    }

    /**
     * <p>Converts from <see cref="com.aspose.imaging.Color"/>.</p>
     *
     * @param color Color instance.
     */
    @Override
    public void fromColor(Color color)
    {
        double[] xValue = { 0.0 };
        double[] yValue = { 0.0 };
        double[] zValue = { 0.0 };
        ColorConverter.rgbToXyz(color.getR() & 0xff, color.getG() & 0xff, color.getB() & 0xff, xValue, yValue, zValue, 0);
        double[] lValue = { 0.0 };
        double[] aValue = { 0.0 };
        double[] bValue = { 0.0 };
        ColorConverter.xyzToLab(xValue[0], yValue[0], zValue[0], lValue, aValue, bValue, 0);

        // Scaled back to hundredths and rounded. For example, L* 53.24 becomes 5324.
        lightness = com.aspose.imaging.internal.numerics.Operators.castToInt16(com.aspose.imaging.internal.runtime.MathHelper.round(lValue[0] * 100.0));
        channelA = com.aspose.imaging.internal.numerics.Operators.castToInt16(com.aspose.imaging.internal.runtime.MathHelper.round(aValue[0] * 100.0));
        channelB = com.aspose.imaging.internal.numerics.Operators.castToInt16(com.aspose.imaging.internal.runtime.MathHelper.round(bValue[0] * 100.0));
    }

    /**
     * <p>Writes specified structure into specified </p>
     *
     * @param stream     Stream.
     * @param byteOrder - defines how multibyte data will be written.
     */
    @Override
    public void write(StreamContainer stream, int byteOrder)
    {
        // Data of another version is left to the base class write, because its fields were never
        // parsed.
        if (supported == false)
        {
            super.write(stream, byteOrder);
            return;
        }

        writeHeader(stream);
        // Position just after the header, handed to BlockLengthHelper.writeLength once the body is
        // written.
        long startPos = stream.getPosition();
        // Fields are written in the same order in which the constructor reads them.
        stream.write(BitConverter.getBytes(getColorSpaceId()));
        stream.write(BitConverter.getBytes(version));
        stream.write(BitConverter.getBytes(lightness));
        stream.write(BitConverter.getBytes(channelA));
        stream.write(BitConverter.getBytes(channelB));
        stream.write(BitConverter.getBytes(reserved));
        stream.write(BitConverter.getBytes(getExtraValue()));
        stream.write(BitConverter.getBytes(getExtraFlag() ? 1 : 0));
        BlockLengthHelper.writeLength(stream, startPos);
    }

    /**
     * Guards every L, a and b accessor: instances whose version was not 7 throw
     * NotImplementedException.
     */
    private void checkValid()
    {
        if (supported == false)
        {
            throw new NotImplementedException("Read or write of property not supported for this color space or resource version");
        }
    }
}
