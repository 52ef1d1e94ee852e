/*
 * The flag starts false, and getValueLength's 1 must match the single byte writeValue writes.
 */
package com.aspose.imaging.internal.descriptor;

import com.aspose.imaging.StreamContainer;
import com.aspose.imaging.internal.colordata.ChildBlock;
import com.aspose.imaging.internal.colordata.ClassIdentifier;

/**
 * Stand-in for the imaging library's boolean descriptor item ('bool'): one byte, 1 for true.
 */
public class BooleanBlock extends ChildBlock {
    public static final int OS_TYPE = 0x626F6F6C; // 'bool'

    private boolean value;

    public BooleanBlock(ClassIdentifier key) {
        super(key);
    }

    public boolean getValue() {
        return value;
    }

    public void setValue(boolean value) {
        this.value = value;
    }

    @Override
    public int getOsType() {
        return OS_TYPE;
    }

    @Override
    public int getValueLength() {
        return 1;
    }

    @Override
    public void writeValue(StreamContainer stream) {
        stream.writeByte(value ? (byte) 1 : (byte) 0);
    }
}
