/*
 * Writes the enumeration type id, then the value id; getValueLength sums both ids' lengths to
 * match.
 */
package com.aspose.imaging.internal.structures;

import com.aspose.imaging.StreamContainer;
import com.aspose.imaging.internal.colordata.ChildBlock;
import com.aspose.imaging.internal.colordata.ClassIdentifier;

/**
 * Stand-in for the imaging library's enumerated descriptor item ('enum'): the enumeration's type
 * id and the value id.
 */
public class EnumeratedStructure extends ChildBlock {
    public static final int OS_TYPE = 0x656E756D; // 'enum'

    private final ClassIdentifier enumType;
    private final ClassIdentifier value;

    public EnumeratedStructure(ClassIdentifier key, ClassIdentifier enumType, ClassIdentifier value) {
        super(key);
        this.enumType = enumType;
        this.value = value;
    }

    public ClassIdentifier getEnumType() {
        return enumType;
    }

    public ClassIdentifier getValue() {
        return value;
    }

    @Override
    public int getOsType() {
        return OS_TYPE;
    }

    @Override
    public int getValueLength() {
        return enumType.getLength() + value.getLength();
    }

    @Override
    public void writeValue(StreamContainer stream) {
        enumType.write(stream);
        value.write(stream);
    }
}
