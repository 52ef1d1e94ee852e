package com.aspose.imaging.internal.colordata;

import com.aspose.imaging.Color;
import com.aspose.imaging.StreamContainer;
import com.aspose.imaging.internal.conversion.BigEndianConverter;

/**
 * Stand-in for the imaging library's colour-space structure of PSD resources, written from its
 * subclasses in 003_com: a tag and a 4-byte length (big-endian) followed by getLength() bytes
 * holding the colour, an extra value and an extra flag. By default the raw data is written as
 * it was read.
 */
public abstract class ColorSpaceData {
    private byte[] data;
    private int extraValue;
    private boolean extraFlag;

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public int getExtraValue() {
        return extraValue;
    }

    public void setExtraValue(int extraValue) {
        this.extraValue = extraValue;
    }

    public boolean getExtraFlag() {
        return extraFlag;
    }

    public void setExtraFlag(boolean extraFlag) {
        this.extraFlag = extraFlag;
    }

    public abstract short getColorSpaceId();

    public abstract void setColorSpaceId(short value);

    public abstract int getTag();

    public abstract int getHeaderSize();

    public abstract int getLength();

    public abstract Color toColor();

    public abstract void fromColor(Color color);

    public void writeHeader(StreamContainer stream) {
        stream.write(BigEndianConverter.getBytes(getTag()));
        stream.write(BigEndianConverter.getBytes(getLength()));
    }

    public void write(StreamContainer stream, int byteOrder) {
        writeHeader(stream);
        long start = stream.getPosition();
        stream.write(data);
        BlockLengthHelper.writeLength(stream, start);
    }
}
