/*
 * The value starts at 0, and getValueLength's 4 must match the four bytes writeValue writes.
 */
package com.aspose.imaging.internal.descriptor;

import com.aspose.imaging.StreamContainer;
import com.aspose.imaging.internal.colordata.ChildBlock;
import com.aspose.imaging.internal.colordata.ClassIdentifier;
import com.aspose.imaging.internal.conversion.BigEndianConverter;

/**
 * Stand-in for the imaging library's integer descriptor item ('long'): a 4-byte big-endian value.
 */
public class IntegerBlock extends ChildBlock {
    public static final int OS_TYPE = 0x6C6F6E67; // 'long'

    private int value;

    public IntegerBlock(ClassIdentifier key) {
        super(key);
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    @Override
    public int getOsType() {
        return OS_TYPE;
    }

    @Override
    public int getValueLength() {
        return 4;
    }

    @Override
    public void writeValue(StreamContainer stream) {
        stream.write(BigEndianConverter.getBytes(value));
    }
}
