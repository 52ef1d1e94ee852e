package com.aspose.imaging.internal.colordata;

import com.aspose.imaging.StreamContainer;
import com.aspose.imaging.internal.conversion.BigEndianConverter;
import com.aspose.imaging.internal.runtime.ColorSource;
import com.aspose.imaging.internal.strings.StringSerializer;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the imaging library's placed (smart object) layer resource ('SoLd'/'SoLE'),
 * written from the calls in 003_com. The body is the tag "soLD", the version (4), the
 * descriptor version (16) and a descriptor: a Unicode name, a class id and a counted list of
 * items, padded to a multiple of 4 bytes.
 */
public abstract class DocumentBase extends ResourceBlock {
    private ColorSource colorSource;
    private boolean skipFirstResource;
    private boolean skipSecondResource;
    private int version = 4;
    private int descriptorVersion = 16;
    private String name = "";
    private ClassIdentifier classIdentifier = ClassIdentifier.createNull();
    private ChildBlock[] items = new ChildBlock[0];

    protected DocumentBase() {
    }

    protected DocumentBase(ColorSource colorSource, boolean skipFirstResource, boolean skipSecondResource) {
        this.colorSource = colorSource;
        this.skipFirstResource = skipFirstResource;
        this.skipSecondResource = skipSecondResource;
    }

    public ColorSource getColorSource() {
        return colorSource;
    }

    public void setColorSource(ColorSource colorSource) {
        this.colorSource = colorSource;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    private int getBodyLength() {
        int length = 4 + 4 + 4 + StringSerializer.getUnicodeStringSize(name) + classIdentifier.getLength() + 4;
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
        StringSerializer.writeUnicodeString(stream, name);
        classIdentifier.write(stream);
        stream.write(BigEndianConverter.getBytes(items.length));
        for (ChildBlock item : items) {
            item.write(stream);
        }
        BlockLengthHelper.writeLength(stream, start);
    }
}
