package com.aspose.imaging.internal.gradients;

import com.aspose.imaging.StreamContainer;
import com.aspose.imaging.internal.colordata.ChildBlock;
import com.aspose.imaging.internal.colordata.ClassIdentifier;
import com.aspose.imaging.internal.colorio.ColorStructures;
import com.aspose.imaging.internal.conversion.BigEndianConverter;
import com.aspose.imaging.internal.descriptor.IntegerBlock;
import com.aspose.imaging.internal.descriptorblocks.DescriptorBlock;
import com.aspose.imaging.internal.gradientdata.OpacityStop;
import com.aspose.imaging.internal.resources.ColorStop;
import com.aspose.imaging.internal.strings.StringSerializer;
import com.aspose.imaging.internal.structures.DoubleStructure;
import com.aspose.imaging.internal.structures.EnumeratedStructure;
import com.aspose.imaging.internal.structures.UnitStructure;

/**
 * Stand-in for the imaging library's gradient builder, written from GradientResource in 003_com:
 * the 'Grad' descriptor item of a PSD gradient (class 'Grdn'): its name ('Nm  ', text), form
 * ('GrdF'), interval ('Intr'), the colour stops ('Clrs', a list of 'Clrt': an RGB 'Clr ', the
 * stop type 'UsrS', location 'Lctn' and mid point 'Mdpn') and the opacity stops ('Trns', a list
 * of 'TrnS': 'Opct' in percent, 'Lctn', 'Mdpn').
 */
public class GradientBuilder {
    private static final int TEXT = 0x54455854;
    private static final int VLLS = 0x566C4C73;

    private ColorStop[] colorStops = new ColorStop[0];
    private OpacityStop[] opacityStops = new OpacityStop[0];
    private String name = "";
    private String form = "CstS";
    private double interval;

    public void setColorStops(ColorStop[] value) {
        colorStops = value;
    }

    public void setOpacityStops(OpacityStop[] value) {
        opacityStops = value;
    }

    public void setName(String value) {
        name = value;
    }

    public void setForm(String value) {
        form = value;
    }

    public void setInterval(double value) {
        interval = value;
    }

    public ChildBlock build() {
        ChildBlock[] colors = new ChildBlock[colorStops.length];
        for (int i = 0; i < colors.length; i++) {
            ColorStop stop = colorStops[i];
            colors[i] = new DescriptorBlock(new ClassIdentifier("Clrt"), "\0", new ClassIdentifier("Clrt"), new ChildBlock[] {
                ColorStructures.create(stop.getColor(), (short) 3),
                new EnumeratedStructure(new ClassIdentifier("Type"), new ClassIdentifier("Clry"), new ClassIdentifier("UsrS")),
                integer("Lctn", stop.getLocation()),
                integer("Mdpn", stop.getMidpoint())});
        }
        ChildBlock[] opacities = new ChildBlock[opacityStops.length];
        for (int i = 0; i < opacities.length; i++) {
            OpacityStop stop = opacityStops[i];
            opacities[i] = new DescriptorBlock(new ClassIdentifier("TrnS"), "\0", new ClassIdentifier("TrnS"), new ChildBlock[] {
                new UnitStructure(new ClassIdentifier("Opct"), stop.getOpacity(), UnitStructure.PERCENT),
                integer("Lctn", stop.getLocation()),
                integer("Mdpn", stop.getMidpoint())});
        }
        DoubleStructure intervalItem = new DoubleStructure(new ClassIdentifier("Intr"));
        intervalItem.setValue(interval);
        return new DescriptorBlock(new ClassIdentifier("Grad"), "\0", new ClassIdentifier("Grdn"), new ChildBlock[] {
            new TextItem(new ClassIdentifier("Nm  "), name),
            new EnumeratedStructure(new ClassIdentifier("GrdF"), new ClassIdentifier("GrdF"), new ClassIdentifier(form)),
            intervalItem,
            new ListItem(new ClassIdentifier("Clrs"), colors),
            new ListItem(new ClassIdentifier("Trns"), opacities)});
    }

    private static ChildBlock integer(String key, int value) {
        IntegerBlock result = new IntegerBlock(new ClassIdentifier(key));
        result.setValue(value);
        return result;
    }

    /** A 'TEXT' item: a Unicode string. */
    private static final class TextItem extends ChildBlock {
        private final String text;

        TextItem(ClassIdentifier key, String text) {
            super(key);
            this.text = text;
        }

        @Override
        public int getOsType() {
            return TEXT;
        }

        @Override
        public int getValueLength() {
            return StringSerializer.getUnicodeStringSize(text);
        }

        @Override
        public void writeValue(StreamContainer stream) {
            StringSerializer.writeUnicodeString(stream, text);
        }
    }

    /** A 'VlLs' item: a count, then each element's type and value (elements have no key). */
    private static final class ListItem extends ChildBlock {
        private final ChildBlock[] elements;

        ListItem(ClassIdentifier key, ChildBlock[] elements) {
            super(key);
            this.elements = elements;
        }

        @Override
        public int getOsType() {
            return VLLS;
        }

        @Override
        public int getValueLength() {
            int length = 4;
            for (ChildBlock element : elements) {
                length += 4 + element.getValueLength();
            }
            return length;
        }

        @Override
        public void writeValue(StreamContainer stream) {
            stream.write(BigEndianConverter.getBytes(elements.length));
            for (ChildBlock element : elements) {
                stream.write(BigEndianConverter.getBytes(element.getOsType()));
                element.writeValue(stream);
            }
        }
    }
}
