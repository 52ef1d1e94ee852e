package com.aspose.imaging.internal.psdblocks;

import com.aspose.imaging.StreamContainer;
import com.aspose.imaging.internal.colordata.BlockLengthHelper;
import com.aspose.imaging.internal.colordata.ChildBlock;
import com.aspose.imaging.internal.colordata.ClassIdentifier;
import com.aspose.imaging.internal.conversion.BigEndianConverter;
import com.aspose.imaging.internal.layertransform.LayerResource;
import com.aspose.imaging.internal.strings.StringSerializer;

/**
 * Stand-in for the imaging library's vector origination resource ('vogk'), written from
 * VectorOriginationHandler in 003_com: a count, the descriptor version (16) and a descriptor (a
 * Unicode name, a class id and a counted list of items), padded to a multiple of 4 bytes.
 */
public class VectorOriginationDescriptor extends LayerResource {
    public static final int TYPE_ID = 1987012459;

    private int layerCount;
    private String name = "";
    private ClassIdentifier classId = ClassIdentifier.createNull();
    private ChildBlock[] items = new ChildBlock[0];

    public int getLayerCount() {
        return layerCount;
    }

    public void setLayerCount(int layerCount) {
        this.layerCount = layerCount;
    }

    public String getName() {
        return name;
    }

    public ClassIdentifier getClassId() {
        return classId;
    }

    public void setNameAndClassId(String name, ClassIdentifier classId) {
        this.name = name;
        this.classId = classId;
    }

    public ChildBlock[] getItems() {
        return items;
    }

    public void setItems(ChildBlock[] items) {
        this.items = items;
    }

    @Override
    public int getTypeId() {
        return TYPE_ID;
    }

    @Override
    public int getDataSize() {
        int length = 4 + 4 + StringSerializer.getUnicodeStringSize(name) + classId.getLength() + 4;
        for (ChildBlock item : items) {
            length += item.getLength();
        }
        return BlockLengthHelper.alignLength(length);
    }

    @Override
    public void write(StreamContainer stream, int type) {
        writeHeader(stream);
        long start = stream.getPosition();
        stream.write(BigEndianConverter.getBytes(layerCount));
        stream.write(BigEndianConverter.getBytes(16));
        StringSerializer.writeUnicodeString(stream, name);
        classId.write(stream);
        stream.write(BigEndianConverter.getBytes(items.length));
        for (ChildBlock item : items) {
            item.write(stream);
        }
        BlockLengthHelper.writeLength(stream, start);
    }
}
