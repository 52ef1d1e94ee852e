package com.aspose.imaging.internal.descriptor;

import com.aspose.imaging.StreamContainer;
import com.aspose.imaging.internal.colordata.ChildBlock;
import com.aspose.imaging.internal.colordata.ClassIdentifier;
import com.aspose.imaging.internal.conversion.BigEndianConverter;
import com.aspose.imaging.internal.structures.UnitStructure;

/**
 * Stand-in for the imaging library's unit float descriptor item under its descriptor package:
 * the same 'UntF' item as {@link UnitStructure}, with a unit that can be set.
 */
public class UnitFloatStructure extends ChildBlock {
    private int unit = UnitStructure.PERCENT;
    private double value;

    public UnitFloatStructure(ClassIdentifier key) {
        super(key);
    }

    public int getUnit() {
        return unit;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    @Override
    public int getOsType() {
        return UnitStructure.OS_TYPE;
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
