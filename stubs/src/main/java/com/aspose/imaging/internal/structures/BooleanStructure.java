package com.aspose.imaging.internal.structures;

import com.aspose.imaging.internal.colordata.ClassIdentifier;
import com.aspose.imaging.internal.descriptor.BooleanBlock;

/**
 * Stand-in for the imaging library's boolean descriptor item under its structures package: the
 * same 'bool' item as {@link BooleanBlock}.
 */
public class BooleanStructure extends BooleanBlock {
    public BooleanStructure(ClassIdentifier key) {
        super(key);
    }

    public static BooleanStructure create(ClassIdentifier key, boolean value) {
        BooleanStructure result = new BooleanStructure(key);
        result.setValue(value);
        return result;
    }
}
