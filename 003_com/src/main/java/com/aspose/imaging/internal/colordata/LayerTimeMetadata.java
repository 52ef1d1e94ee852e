package com.aspose.imaging.internal.colordata;

import com.aspose.imaging.StreamContainer;
import com.aspose.imaging.internal.conversion.BigEndianConverter;
import com.aspose.imaging.internal.dotnet.DateTime;
import com.aspose.imaging.internal.layertransform.LayerResource;
import com.aspose.imaging.internal.runtime.Operators;
import com.aspose.imaging.internal.streams.StreamHelper;
import com.aspose.imaging.internal.structures.DoubleStructure;
import com.aspose.imaging.system.IDisposable;
import com.aspose.imaging.system.collections.Generic.Dictionary;
import com.aspose.imaging.system.collections.Generic.KeyValuePair;

import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;

/**
 * Represents layer time metadata resource
 */
public class LayerTimeMetadata extends LayerResource {
    public static final int TYPE_ID = 0x63757374;
    private static final int HEADER_LENGTH = 16;
    private String[] keys = {"layerTime"};
    private Dictionary<String, ChildBlock> entries;
    private String name;
    private ClassIdentifier metadataClassId;
    private byte[] rawData;

    public LayerTimeMetadata() {
        initialize();
    }

    public LayerTimeMetadata(byte[] rawData) {
        initialize();
        this.rawData = rawData;
    }

    /**
     * Date time stamp of the layer
     */
    public final Date getTime() {
        return DateTime.toDate(getTimeStamp());
    }

    /**
     * Date time stamp of the layer
     */
    public final DateTime getTimeStamp() {
        double timestamp = ((DoubleStructure) entries.get_Item("layerTime")).getValue();
        return new DateTime(1970, 1, 1, 0, 0, 0, 1L).addMilliseconds(timestamp);
    }

    public final void setTime(Date value) {
        setTime(DateTime.fromDate(value));
    }

    public final void setTime(DateTime value) {
        double mSeconds = DateTime.subtract(value, new DateTime(1970, 1, 1, 0, 0, 0, 1L)).getTotalMilliseconds();
        ((DoubleStructure) entries.get_Item("layerTime")).setValue(mSeconds);
        if (rawData != null) {
            rawData = null;
        }
    }

    @Override
    public int getTypeId() {
        return TYPE_ID;
    }

    @Override
    public int getSignature() {
        return 943868237;
    }

    @Override
    public int getDataSize() {
        if (rawData != null) {
            return rawData.length;
        }
        int result = 4 + 4 + name.length() * 2 + metadataClassId.getLength() + 4;
        if (entries != null) {
            Iterator iterator = entries.iterator();
            try {
                while (iterator.hasNext()) {
                    KeyValuePair kvp = (KeyValuePair) iterator.next();
                    if (kvp.getValue() != null) {
                        result += ((ChildBlock) kvp.getValue()).getSize();
                    }
                }
            } finally {
                if (Operators.isInstanceOf(iterator, IDisposable.class)) {
                    ((IDisposable) iterator).dispose();
                }
            }
        }
        return BlockLengthHelper.alignLength(result);
    }

    @Override
    public int getLengthFieldSize() {
        return 6;
    }

    @Override
    public void write(StreamContainer container, int tag) {
        byte[] signature = BigEndianConverter.getBytes(943868237);
        byte[] typeBytes = BigEndianConverter.getBytes(TYPE_ID);
        container.write(signature);
        container.write(typeBytes);
        container.write(BigEndianConverter.getUInt32Bytes((long) getDataSize()));
        long startPosition = container.getPosition();
        if (rawData != null) {
            container.write(rawData);
        } else {
            container.write(BigEndianConverter.getBytes(HEADER_LENGTH));
            StreamHelper.writeUnicodeString(container, name);
            metadataClassId.write(container);
            container.write(BigEndianConverter.getBytes(entries.size()));
            for (String str : keys) {
                entries.get_Item(str).write(container);
            }
            Iterator iterator = entries.iterator();
            try {
                while (iterator.hasNext()) {
                    KeyValuePair kvp = (KeyValuePair) iterator.next();
                    if (kvp.getValue() != null && !Arrays.asList(keys).contains(kvp.getKey())) {
                        ((ChildBlock) kvp.getValue()).write(container);
                    }
                }
            } finally {
                if (Operators.isInstanceOf(iterator, IDisposable.class)) {
                    ((IDisposable) iterator).dispose();
                }
            }
            BlockLengthHelper.writeLength(container, startPosition);
        }
    }

    public final void addEntry(ChildBlock resource) {
        entries.set_Item(resource.getKey().getName(), resource);
    }

    public final Object getEntry(String key) {
        return entries.get_Item(key);
    }

    public final void setMetadata(String legacyClassName, ClassIdentifier metadataClassId) {
        this.name = legacyClassName;
        this.metadataClassId = metadataClassId;
    }

    private void initialize() {
        this.entries = new Dictionary<String, ChildBlock>(1);
        this.name = "\u0000";
        this.metadataClassId = new ClassIdentifier("metadata");
        initEntries();
        setTime(DateTime.getNow());
    }

    private void initEntries() {
        for (String key : keys) {
            entries.addItem(key, new DoubleStructure(new ClassIdentifier(key)));
        }
    }
}
