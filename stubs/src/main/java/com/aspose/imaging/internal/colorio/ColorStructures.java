package com.aspose.imaging.internal.colorio;

import com.aspose.imaging.Color;
import com.aspose.imaging.internal.Exceptions.NotSupportedException;
import com.aspose.imaging.internal.colordata.ChildBlock;
import com.aspose.imaging.internal.colordata.ClassIdentifier;
import com.aspose.imaging.internal.descriptorblocks.DescriptorBlock;
import com.aspose.imaging.internal.structures.DoubleStructure;

/**
 * Stand-in for the imaging library's colour structures, written from the calls in 003_com: the
 * 'Clr ' descriptor item of a colour in a PSD colour mode. RGB (format code 3) is written as the
 * class 'RGBC' with the doubles 'Rd  ', 'Grn ' and 'Bl  ' (0 to 255); other modes are refused.
 */
public final class ColorStructures {
    private ColorStructures() {
    }

    public static ChildBlock create(Color color, short formatCode) {
        if (formatCode != 3) {
            throw new NotSupportedException("Colour mode " + formatCode + " is not supported.");
        }
        return new DescriptorBlock(new ClassIdentifier("Clr "), "\0", new ClassIdentifier("RGBC"),
                new ChildBlock[] {
                    component("Rd  ", color.getR()),
                    component("Grn ", color.getG()),
                    component("Bl  ", color.getB())});
    }

    private static ChildBlock component(String key, int value) {
        DoubleStructure result = new DoubleStructure(new ClassIdentifier(key));
        result.setValue(value);
        return result;
    }
}
