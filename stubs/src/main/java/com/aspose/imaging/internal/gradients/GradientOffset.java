package com.aspose.imaging.internal.gradients;

import com.aspose.imaging.internal.colordata.ChildBlock;
import com.aspose.imaging.internal.colordata.ClassIdentifier;
import com.aspose.imaging.internal.descriptorblocks.DescriptorBlock;
import com.aspose.imaging.internal.structures.UnitStructure;

/**
 * Stand-in for the imaging library's gradient offset: the horizontal and vertical offset
 * (percent) of a gradient, written as the 'Ofst' point descriptor ('Hrzn', 'Vrtc').
 */
public class GradientOffset {
    private double x;
    private double y;

    public double getX() {
        return x;
    }

    public void setX(double value) {
        x = value;
    }

    public double getY() {
        return y;
    }

    public void setY(double value) {
        y = value;
    }

    public ChildBlock toStructure() {
        return new DescriptorBlock(new ClassIdentifier("Ofst"), "\0", new ClassIdentifier("Pnt "), new ChildBlock[] {
            new UnitStructure(new ClassIdentifier("Hrzn"), x, UnitStructure.PERCENT),
            new UnitStructure(new ClassIdentifier("Vrtc"), y, UnitStructure.PERCENT)});
    }
}
