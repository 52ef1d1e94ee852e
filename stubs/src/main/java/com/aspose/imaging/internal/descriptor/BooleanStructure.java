package com.aspose.imaging.internal.descriptor;

import com.aspose.imaging.internal.colordata.ClassIdentifier;

/**
 * Stand-in for the imaging library's boolean descriptor item under its descriptor package: the
 * same 'bool' item as {@link BooleanBlock}.
 */
public class BooleanStructure extends com.aspose.imaging.internal.structures.BooleanStructure {
    public BooleanStructure(ClassIdentifier key) {
        super(key);
    }
}
