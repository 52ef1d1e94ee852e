package com.aspose.imaging.internal.pointdescriptors;

import com.aspose.imaging.internal.colordata.ChildBlock;
import com.aspose.imaging.internal.colordata.ClassIdentifier;
import com.aspose.imaging.internal.descriptor.DescriptorStructure;
import com.aspose.imaging.internal.structures.DoubleStructure;

/**
 * Stand-in for the imaging library's point descriptor builder, written from LabelRecord in
 * 003_com: a point descriptor item (class 'Pnt ') with the doubles 'Hrzn' and 'Vrtc'. The last
 * argument asks for that horizontal-first order, the only one its caller uses.
 */
public final class PointDescriptorBuilder {
    private PointDescriptorBuilder() {
    }

    public static DescriptorStructure build(String key, double x, double y, boolean horizontalFirst) {
        DoubleStructure horizontal = new DoubleStructure(new ClassIdentifier("Hrzn"));
        horizontal.setValue(x);
        DoubleStructure vertical = new DoubleStructure(new ClassIdentifier("Vrtc"));
        vertical.setValue(y);
        ChildBlock[] items = horizontalFirst ? new ChildBlock[] {horizontal, vertical} : new ChildBlock[] {vertical, horizontal};
        return new DescriptorStructure(new ClassIdentifier(key), "\0", new ClassIdentifier("Pnt "), items);
    }
}
