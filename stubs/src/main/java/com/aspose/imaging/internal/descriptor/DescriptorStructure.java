package com.aspose.imaging.internal.descriptor;

import com.aspose.imaging.internal.colordata.ChildBlock;
import com.aspose.imaging.internal.colordata.ClassIdentifier;
import com.aspose.imaging.internal.descriptorblocks.DescriptorBlock;

/**
 * Stand-in for the imaging library's descriptor item under its descriptor package: the same
 * 'Objc' item as {@link DescriptorBlock}.
 */
public class DescriptorStructure extends DescriptorBlock {
    public DescriptorStructure(ClassIdentifier key, String name, ClassIdentifier descriptorClassId, ChildBlock[] items) {
        super(key, name, descriptorClassId, items);
    }
}
