package com.aspose.imaging.internal.descriptors;

import com.aspose.imaging.internal.colordata.ClassIdentifier;
import com.aspose.imaging.internal.descriptor.IntegerBlock;

/**
 * Stand-in for the imaging library's integer descriptor item under its descriptors package: the
 * same 'long' item as {@link IntegerBlock}, which the block factory creates.
 */
public class IntegerDescriptor extends IntegerBlock {
    public IntegerDescriptor(ClassIdentifier key) {
        super(key);
    }
}
