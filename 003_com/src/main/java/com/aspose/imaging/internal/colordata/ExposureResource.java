package com.aspose.imaging.internal.colordata;

import com.aspose.imaging.internal.binary.io.BigEndianWriter;
import com.aspose.imaging.internal.conversion.BigEndianConverter;
import com.aspose.imaging.internal.exceptions.ArgumentException;

/**
 * Image resource that contains Exposure, Gamma and Exposure Offset parameters
 */
public class ExposureResource extends ImageResource {
    /**
     * Identifier of Exposure Image Resource
     */
    public static final int TYPE_ID = 0x65787041;

    /**
     * Constructor. Creates new Exposure IR with default parameters:
     * Exposure: 0
     * Gamma: 1
     * Exposure Offset: 0
     */
    public ExposureResource() {
        // The buffer must exist before the setters, because they write into it. Layout is the
        // version at 0, then floats at 2, 6 and 10. Bytes 14-15 stay zero.
        setData(new byte[16]);
        setVersion((short) 1);
        setExposure(0);
        setOffset(0);
        setGamma(1);
    }

    /**
     * Constructor. Creates new Exposure IR with specified parameters
     *
     * @param exposure Exposure Value
     * @param offset   Exposure Offset Value
     * @param gamma    Gamma Value
     */
    public ExposureResource(float exposure, float offset, float gamma) {
        // Runs the default constructor first, so the buffer and version 1 are in place before the
        // given values overwrite the defaults.
        this();
        setExposure(exposure);
        setOffset(offset);
        setGamma(gamma);
    }

    /**
     * Constructor. Creates new Exposure IR from an array of Exposure IR table bytes
     *
     * @param bytes Array of Exposure IR bytes
     */
    public ExposureResource(byte[] bytes) {
        // Only the length is checked. The version and the values come from the bytes as they are.
        if (bytes.length != 16)
            throw new ArgumentException("Invalid Expa Resource data");

        setData(bytes);
    }

    public final short getVersion() {
        // 16-bit big-endian version in the first two bytes.
        return BigEndianConverter.toInt16(getData(), 0);
    }

    private void setVersion(short value) {
        BigEndianWriter.write(value, getData(), 0);
    }

    /**
     * Exposure parameter value
     *
     * @return Float exposure
     */
    public final float getExposure() {
        // Exposure, offset and gamma are adjacent 4-byte big-endian floats.
        return BigEndianConverter.toFloat(getData(), 2);
    }

    /**
     * Exposure parameter value
     *
     * @param value Float exposure
     */
    public final void setExposure(float value) {
        BigEndianWriter.write(value, getData(), 2);
    }

    /**
     * Exposure Offset parameter value
     *
     * @return Float offset
     */
    public final float getOffset() {
        return BigEndianConverter.toFloat(getData(), 6);
    }

    /**
     * Exposure Offset parameter value
     *
     * @param value Float offset
     */
    public final void setOffset(float value) {
        BigEndianWriter.write(value, getData(), 6);
    }

    /**
     * Gamma parameter value
     *
     * @return Float gamma
     */
    public final float getGamma() {
        return BigEndianConverter.toFloat(getData(), 10);
    }

    /**
     * Gamma parameter
     *
     * @param value Float gamma
     */
    public final void setGamma(float value) {
        BigEndianWriter.write(value, getData(), 10);
    }

    @Override
    public int getTypeId() {
        return TYPE_ID;
    }

    @Override
    public int getDataSize() {
        int size = 0;
        // With no data set, the size before alignment is 0.
        if (getData() != null) {
            size += getData().length;
        }
        size = BlockLengthHelper.alignLength(size);
        return size;
    }

    @Override
    public int getLengthFieldSize() {
        return 4;
    }
}
