package com.aspose.imaging.internal.descriptorblocks;

import com.aspose.imaging.StreamContainer;
import com.aspose.imaging.internal.colordata.ChildBlock;
import com.aspose.imaging.internal.colordata.ClassIdentifier;
import com.aspose.imaging.internal.conversion.BigEndianConverter;
import com.aspose.imaging.internal.strings.StringSerializer;

/**
 * Stand-in for the imaging library's descriptor item ('Objc'): a nested descriptor of a name
 * (Unicode string), a class id and a counted list of items.
 */
public class DescriptorBlock extends ChildBlock {
    public static final int OS_TYPE = 0x4F626A63; // 'Objc'

    private final String name;
    private final ClassIdentifier descriptorClassId;
    private final ChildBlock[] items;

    public DescriptorBlock(ClassIdentifier key, String name, ClassIdentifier descriptorClassId, ChildBlock[] items) {
        super(key);
        this.name = name;
        this.descriptorClassId = descriptorClassId;
        this.items = items;
    }

    public String getName() {
        return name;
    }

    public ClassIdentifier getDescriptorClassId() {
        return descriptorClassId;
    }

    public ChildBlock[] getItems() {
        return items;
    }

    /** The item with the given key, or null. */
    public ChildBlock getItem(String key) {
        for (ChildBlock item : items) {
            if (item.getKey().getName().equals(key)) {
                return item;
            }
        }
        return null;
    }

    /** The bytes of the value (name, class id and items) as writeValue writes them. */
    public byte[] getValue() {
        StreamContainer buffer = new StreamContainer(new com.aspose.imaging.system.io.MemoryStream(), true);
        try {
            writeValue(buffer);
            return buffer.toBytes();
        } finally {
            buffer.close();
        }
    }

    @Override
    public int getOsType() {
        return OS_TYPE;
    }

    @Override
    public int getValueLength() {
        int length = StringSerializer.getUnicodeStringSize(name) + descriptorClassId.getLength() + 4;
        for (ChildBlock item : items) {
            length += item.getLength();
        }
        return length;
    }

    @Override
    public void writeValue(StreamContainer stream) {
        StringSerializer.writeUnicodeString(stream, name);
        descriptorClassId.write(stream);
        stream.write(BigEndianConverter.getBytes(items.length));
        for (ChildBlock item : items) {
            item.write(stream);
        }
    }
}
