package com.aspose.imaging.internal.colorconversion;

import com.aspose.imaging.Color;
import com.aspose.imaging.coreexceptions.imageformats.PsdImageException;
import com.aspose.imaging.internal.colordata.ChildBlock;
import com.aspose.imaging.internal.descriptorblocks.DescriptorBlock;
import com.aspose.imaging.internal.structures.DoubleStructure;

/**
 * Stand-in for the imaging library's colour descriptor converter, written from the calls in
 * 003_com: the colour of a PSD 'Clr ' descriptor of the class 'RGBC' (the doubles 'Rd  ', 'Grn '
 * and 'Bl  ', 0 to 255, rounded and clamped). Other classes are refused.
 */
public final class ColorDataConverter {
    private ColorDataConverter() {
    }

    public static Color convert(DescriptorBlock block) {
        if (!"RGBC".equals(block.getDescriptorClassId().getName())) {
            throw new PsdImageException("Unsupported colour class: " + block.getDescriptorClassId().getName());
        }
        return Color.fromArgb(component(block, "Rd  "), component(block, "Grn "), component(block, "Bl  "));
    }

    private static int component(DescriptorBlock block, String key) {
        ChildBlock item = block.getItem(key);
        if (!(item instanceof DoubleStructure)) {
            throw new PsdImageException("Colour component " + key.trim() + " is missing.");
        }
        long value = Math.round(((DoubleStructure) item).getValue());
        return (int) Math.max(0, Math.min(255, value));
    }
}
