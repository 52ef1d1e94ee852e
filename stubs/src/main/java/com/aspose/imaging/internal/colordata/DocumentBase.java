package com.aspose.imaging.internal.colordata;

import com.aspose.imaging.StreamContainer;
import com.aspose.imaging.internal.conversion.BigEndianConverter;
import com.aspose.imaging.internal.descriptorblocks.DescriptorBlock;
import com.aspose.imaging.internal.runtime.ColorSource;
import com.aspose.imaging.internal.strings.StringSerializer;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the imaging library's placed (smart object) layer resource ('SoLd'/'SoLE'),
 * written from the calls in 003_com. The body is the tag "soLD", the version (4), the
 * descriptor version (16) and a descriptor: a Unicode name, a class id and a counted list of
 * items, padded to a multiple of 4 bytes. The colour source and the first skip flag are the host
 * and flag of the resource block.
 */
public abstract class DocumentBase extends ResourceBlock {
    private boolean skipFirstResource;
    private boolean skipSecondResource;
    private int version = 4;
    private int descriptorVersion = 16;
    private ClassIdentifier classIdentifier = ClassIdentifier.createNull();
    private ChildBlock[] items = new ChildBlock[0];

    protected DocumentBase() {
    }

    protected DocumentBase(ColorSource colorSource, boolean skipFirstResource, boolean skipSecondResource) {
        super(colorSource, skipFirstResource);
        this.skipFirstResource = skipFirstResource;
        this.skipSecondResource = skipSecondResource;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getDescriptorVersion() {
        return descriptorVersion;
    }

    public void setDescriptorVersion(int descriptorVersion) {
        this.descriptorVersion = descriptorVersion;
    }

    public ClassIdentifier getClassIdentifier() {
        return classIdentifier;
    }

    public void setClassIdentifier(ClassIdentifier classIdentifier) {
        this.classIdentifier = classIdentifier;
    }

    public ChildBlock[] getItems() {
        return items;
    }

    public void setItems(ChildBlock[] items) {
        this.items = items;
    }

    /** The descriptor of the document: its name, class id and items. */
    @Override
    public DescriptorBlock getDescriptor() {
        return new DescriptorBlock(ClassIdentifier.createNull(), getName(), classIdentifier, items);
    }

    /** Takes the class id and items of the descriptor; the name stays the document's own. */
    @Override
    public void setDescriptor(DescriptorBlock descriptor) {
        classIdentifier = descriptor.getDescriptorClassId();
        items = descriptor.getItems();
    }

    private int getBodyLength() {
        int length = 4 + 4 + 4 + StringSerializer.getUnicodeStringSize(getName()) + classIdentifier.getLength() + 4;
        for (ChildBlock item : items) {
            length += item.getLength();
        }
        return length;
    }

    @Override
    public int getDataSize() {
        return BlockLengthHelper.alignLength(getBodyLength());
    }

    @Override
    public void write(StreamContainer stream, int type) {
        writeHeader(stream);
        long start = stream.getPosition();
        stream.write("soLD".getBytes(StandardCharsets.ISO_8859_1));
        stream.write(BigEndianConverter.getBytes(version));
        stream.write(BigEndianConverter.getBytes(descriptorVersion));
        StringSerializer.writeUnicodeString(stream, getName());
        classIdentifier.write(stream);
        stream.write(BigEndianConverter.getBytes(items.length));
        for (ChildBlock item : items) {
            item.write(stream);
        }
        BlockLengthHelper.writeLength(stream, start);
    }
}
