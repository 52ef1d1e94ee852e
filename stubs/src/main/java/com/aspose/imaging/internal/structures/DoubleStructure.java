/*
 * Holds a double that writeValue emits as the 8 bytes BigEndianConverter gives, matching
 * getValueLength.
 */
package com.aspose.imaging.internal.structures;

import com.aspose.imaging.StreamContainer;
import com.aspose.imaging.internal.colordata.ChildBlock;
import com.aspose.imaging.internal.colordata.ClassIdentifier;
import com.aspose.imaging.internal.conversion.BigEndianConverter;

/**
 * Stand-in for the imaging library's double descriptor item ('doub'): an 8-byte big-endian IEEE
 * double.
 */
public class DoubleStructure extends ChildBlock {
    public static final int OS_TYPE = 0x646F7562; // 'doub'

    private double value;

    public DoubleStructure(ClassIdentifier key) {
        super(key);
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    @Override
    public int getOsType() {
        return OS_TYPE;
    }

    @Override
    public int getValueLength() {
        return 8;
    }

    @Override
    public void writeValue(StreamContainer stream) {
        stream.write(BigEndianConverter.getBytes(value));
    }
}
