package com.aspose.imaging.internal.descriptorbuilding;

import com.aspose.imaging.StreamContainer;
import com.aspose.imaging.internal.colordata.ChildBlock;
import com.aspose.imaging.internal.colordata.ClassIdentifier;
import com.aspose.imaging.internal.descriptor.DescriptorStructure;
import com.aspose.imaging.internal.strings.StringSerializer;

/**
 * Stand-in for the imaging library's pattern descriptor builder, written from LabelRecord in
 * 003_com: the 'Ptrn' descriptor item (class 'Ptrn') naming a pattern by its name ('Nm  ') and
 * id ('Idnt'), both text.
 */
public final class DescriptorBuilder {
    private static final int TEXT = 0x54455854;

    private DescriptorBuilder() {
    }

    public static DescriptorStructure build(String name, String id) {
        return new DescriptorStructure(new ClassIdentifier("Ptrn"), "\0", new ClassIdentifier("Ptrn"), new ChildBlock[] {
            new Text(new ClassIdentifier("Nm  "), name), new Text(new ClassIdentifier("Idnt"), id)});
    }

    /** A 'TEXT' item: a Unicode string. */
    private static final class Text extends ChildBlock {
        private final String text;

        Text(ClassIdentifier key, String text) {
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
}
