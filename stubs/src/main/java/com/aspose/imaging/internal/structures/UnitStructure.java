/*
 * Writes the unit code and then the double, both big-endian, counted together as a value length of
 * 12; the key-only constructor gives 0 percent.
 */
package com.aspose.imaging.internal.structures;

import com.aspose.imaging.StreamContainer;
import com.aspose.imaging.internal.colordata.ChildBlock;
import com.aspose.imaging.internal.colordata.ClassIdentifier;
import com.aspose.imaging.internal.conversion.BigEndianConverter;

/**
 * Stand-in for the imaging library's unit float descriptor item ('UntF'): a unit ('#Prc'
 * percent unless given, '#Ang' degrees, '#Pxl' pixels, ...) and a double.
 */
public class UnitStructure extends ChildBlock {
    public static final int OS_TYPE = 0x556E7446; // 'UntF'
    public static final int PERCENT = 0x23507263; // '#Prc'

    private final int unit;
    private double value;

    public UnitStructure(ClassIdentifier key) {
        this(key, 0, PERCENT);
    }

    public UnitStructure(ClassIdentifier key, double value, int unit) {
        super(key);
        this.value = value;
        this.unit = unit;
    }

    public int getUnit() {
        return unit;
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
        return 12;
    }

    @Override
    public void writeValue(StreamContainer stream) {
        stream.write(BigEndianConverter.getBytes(unit));
        stream.write(BigEndianConverter.getBytes(value));
    }
}
