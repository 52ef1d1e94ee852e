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
 * <p>Float Color data.</p>
 */
public class FloatColorSpace extends ColorSpaceData
{
    private short flags;
    /**
     * Components are treated as X, Y and Z: toColor passes them to xyzToRgb, and fromColor fills
     * them from rgbToXyz.
     */
    private float component1;
    private float component2;
    private float component3;

    /**
     * <p>Initializes a new instance of the <see cref="FloatColorSpace"/> class.</p>
     */
    public FloatColorSpace()
    {
        // The default is 20 zero bytes, and the component fields keep their zero defaults.
        setData(new byte[20]);
    }

    /**
     * <p>Initializes a new instance of the <see cref="FloatColorSpace"/> class.</p>
     *
     * @param data Color data.
     */
    public FloatColorSpace(byte[] data)
    {
        // The structure is a fixed 20 bytes, and any other length is rejected before anything is
        // read.
        if (data.length != 20)
        {
            throw new com.aspose.imaging.internal.errors.ArgumentException(StringExtensions.concat(new Object[] {"Invalid ", ObjectExtensions.getTypeName(this), " data length"}));
        }

        setData(data);
        // Layout: three Singles at 2, 6 and 10, an Int32 extra value at 14 and an Int16 flag at
        // 18. That fills the 20 bytes exactly (2 + 3×4 + 4 + 2).
        component1 = BitConverter.toSingle(data, 2);
        component2 = BitConverter.toSingle(data, 6);
        component3 = BitConverter.toSingle(data, 10);

        setExtraValue(BitConverter.toInt32(data, 14));
        setExtraFlag(Convert.toBoolean(BitConverter.toInt16(getData(), 18)));
    }


    /**
     * <p>Gets color format.</p>
     *
     * @return Color format.
     */
    public final short getFormat()
    {
        return flags;
    }

    /**
     * <p>Gets component 1.</p>
     *
     * @return Component 1.
     */
    public final float getComponent1()
    {
        return component1;
    }

    /**
     * <p>Sets component 1.</p>
     *
     * @param value Component 1.
     */
    public final void setComponent1(float value)
    {
        component1 = value;
    }

    /**
     * <p>Gets component 2.</p>
     *
     * @return Component 2.
     */
    public final float getComponent2()
    {
        return component2;
    }

    /**
     * <p>Sets component 2.</p>
     *
     * @param value Component 2.
     */
    public final void setComponent2(float value)
    {
        component2 = value;
    }

    /**
     * <p>Gets component 3.</p>
     *
     * @return Component 3.
     */
    public final float getComponent3()
    {
        return component3;
    }

    /**
     * <p>Sets component 3.</p>
     *
     * @param value Component 3.
     */
    public final void setComponent3(float value)
    {
        component3 = value;
    }

    /**
     * <p>Gets color space type.</p>
     *
     * @return Color space type.
     */
    @Override
    public short getColorSpaceId()
    {
        return 3;
    }

    /**
     * <p>Sets color space type.</p>
     *
     * @param value Color space type.
     */
    @Override
    public final void setColorSpaceId(final short value)
    {
        throw new NotImplementedException();
    }

    /**
     * <p>Gets tag of the color data structure.</p>
     *
     * @return Tag of the color data structure.
     */
    @Override
    public int getTag()
    {
        return 0x7068666C;
    }

    /**
     * <p>Gets size of the color data structure header.</p>
     *
     * @return Length of the color data structure length field.
     */
    @Override
    public int getHeaderSize()
    {
        return 4;
    }

    /**
     * <p>Gets length of the color data in bytes.</p>
     *
     * @return Length of the color data structure.
     */
    @Override
    public int getLength()
    {
        return 20;
    }

    /**
     * <p>Converts the object to the <see cref="com.aspose.imaging.Color"/>.</p>
     *
     * @return <see cref="com.aspose.imaging.Color"/> instance of the object.
     */
    @Override
    public Color toColor()
    {
        byte[] rValue = { 0 };
        byte[] gValue = { 0 };
        byte[] bValue = { 0 };
        ColorConverter.xyzToRgb(component1, component2, component3, rValue, gValue, bValue, 0);
        // Java bytes are signed, so masking maps them to 0..255. For example, byte -1 becomes 255.
        return Color.fromArgb(rValue[0] & 0xff, gValue[0] & 0xff, bValue[0] & 0xff);
    }

    /**
     * <p>Converts from <see cref="com.aspose.imaging.Color"/>.</p>
     *
     * @param color <see cref="com.aspose.imaging.Color"/> instance.
     */
    @Override
    public void fromColor(Color color)
    {
        double[] xValue = { 0.0 };
        double[] yValue = { 0.0 };
        double[] zValue = { 0.0 };
        ColorConverter.rgbToXyz(color.getR() & 0xff, color.getG() & 0xff, color.getB() & 0xff, xValue, yValue, zValue, 0);

        // rgbToXyz works in double. The results are narrowed to float for storage, so some
        // precision is lost.
        component1 = Convert.toSingle(xValue[0]);
        component2 = Convert.toSingle(yValue[0]);
        component3 = Convert.toSingle(zValue[0]);
    }

    /**
     * <p>Writes specified structure into specified </p>
     *
     * @param stream     Stream.
     * @param byteOrder - defines how multibyte data will be writed.
     */
    @Override
    public void write(StreamContainer stream, int byteOrder)
    {
        writeHeader(stream);
        // Position just after the header, handed to BlockLengthHelper.writeLength once the body is
        // written.
        long startPos = stream.getPosition();
        // There is no version field here: the id is followed directly by the three floats.
        stream.write(BitConverter.getBytes(getColorSpaceId()));
        stream.write(BitConverter.getBytes(component1));
        stream.write(BitConverter.getBytes(component2));
        stream.write(BitConverter.getBytes(component3));
        stream.write(BitConverter.getBytes(getExtraValue()));
        stream.write(BitConverter.getBytes((short) (getExtraFlag() ? 1 : 0)));
        BlockLengthHelper.writeLength(stream, startPos);
    }
}
