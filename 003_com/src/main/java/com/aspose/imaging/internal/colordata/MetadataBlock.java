/*
 * Holds a metadata resource made of a count-prefixed list of nested layer resources, either parsed
 * from a byte array or built with a single default timestamp item. While the original bytes are
 * kept, write emits them unchanged and getDataSize reports their length; setTimestamp drops them
 * so both rebuild from items instead. Parsing hands each entry to LayerResourceFactory and wraps
 * unrecognized entries in RawDataBlock. Both constructors call linkPhase after items is set, so
 * the first TimestampItem becomes the source for the date accessors.
 */
package com.aspose.imaging.internal.colordata;

import com.aspose.imaging.StreamContainer;
import com.aspose.imaging.internal.conversion.BitConverter;
import com.aspose.imaging.internal.layertransform.LayerResource;
import com.aspose.imaging.internal.layertransform.LayerResourceFactory;
import com.aspose.imaging.internal.dotnet.DateTime;
import com.aspose.imaging.internal.helpers.Operators;
import com.aspose.imaging.system.collections.Generic.List;
import com.aspose.imaging.system.io.MemoryStream;

import java.util.Date;

/**
 * MetadataBlock LayerResource
 */
public class MetadataBlock extends LayerResource {

    public static final int TYPE_ID = 0x73686D64; // shmd
    /**
     * Each entry is counted as a 16-byte header plus its data. For unrecognized entries the
     * payload length is read at offset 12 of that header.
     */
    public static final int ENTRY_SIZE = 16;

    private LayerResource[] items;
    private TimestampItem phase;
    private byte[] raw;

    public MetadataBlock() {
        initDefault();
        linkPhase();
    }

    public MetadataBlock(byte[] raw) {
        this.raw = raw;
        // Malformed data falls back to a single default timestamp, but raw is kept, so getDataSize
        // and write still reproduce the original bytes.
        try {
            items = parseItems(raw);
        }
        catch (RuntimeException ex) {
            initDefault();
        }
        linkPhase();
    }

    /**
     * Gets the date.
     */
    public final Date getDate() {
        return DateTime.toDate(getTimestamp());
    }

    /**
     * Gets the timestamp.
     */
    public final DateTime getTimestamp() {
        // Without a linked TimestampItem the result falls back to a DateTime of zero ticks.
        return (phase != null ? phase.getDateTime() : new DateTime(0L));
    }

    /**
     * Sets the date.
     */
    public final void setDate(Date value) {
        setTimestamp(DateTime.fromDate(value));
    }

    /**
     * Sets the timestamp.
     */
    public final void setTimestamp(DateTime value) {
        // Does nothing when there is no TimestampItem. Clearing raw makes getDataSize and write
        // rebuild from items, so the new ticks get saved.
        if (phase != null) {
            phase.setTicks(value.getTicks());
            raw = null;
        }
    }

    @Override
    public int getSignature() {
        return 943868237; // 8BIM
    }

    @Override
    public int getTypeId() {
        return TYPE_ID;
    }

    @Override
    public int getDataSize() {
        if (raw != null) {
            return raw.length;
        }

        // The 4 bytes hold the item count that write emits first. For example, one item with 8
        // data bytes gives 4 + 16 + 8 = 28 before alignment.
        int length = 0x04;
        for (LayerResource item : items) {
            length += ENTRY_SIZE + item.getDataSize();
        }

        return BlockLengthHelper.alignLength(length);
    }

    @Override
    public int getFormatVersion() {
        return 6;
    }

    public final LayerResource[] getItems() {
        return items;
    }

    @Override
    public void write(StreamContainer s, int version) {
        writeHeader(s);
        if (raw != null) {
            s.write(raw);
        } else {
            s.write(BitConverter.getBytes(items.length));
            for (LayerResource item : items) {
                item.write(s, version);
            }
        }
    }

    private void initDefault() {
        TimestampItem date = new TimestampItem();
        items = new LayerResource[]{date};
    }

    private static LayerResource[] parseItems(byte[] raw) {

        final long total = raw.length;
        MemoryStream ms = new MemoryStream();
        ms.write(raw, 0, raw.length);
        ms.setPosition(0l);
        StreamContainer sc = new StreamContainer(ms, true);
        try {
            sc.seek(0, 0);
            List<LayerResource> result = new List<LayerResource>();
            // The first 4 bytes are the entry count. A count of zero or less produces an empty
            // array.
            int count = BitConverter.toInt32(com.aspose.imaging.internal.streamio.StreamHelper.readBytes(sc, 0x04), 0);

            for (int i = 0; i < count; i++) {
                // A null result means the factory did not recognize the entry. The entry's 16-byte
                // header is then read, and its first two ints are passed to RawDataBlock.
                LayerResource item = LayerResourceFactory.tryCreate(sc.getStream(), 1);
                if (item == null) {
                    // Unknown resource: keep its payload as raw data
                    byte[] block = com.aspose.imaging.internal.streamio.StreamHelper.readBytes(sc, ENTRY_SIZE);
                    item = new RawDataBlock(BitConverter.toInt32(block, 0), BitConverter.toInt32(block, 4));
                    int len = BitConverter.toInt32(block, 0xC);
                    // This rejects negative lengths and lengths that run past the remaining bytes.
                    // The exception reaches the constructor, which falls back to the default
                    // timestamp item.
                    if (len < 0 || len > total - sc.getPosition()) {
                        throw new IllegalArgumentException("Invalid metadata entry length: " + len);
                    }
                    // This reassigns only the local parameter, so the constructor's raw field
                    // still holds the whole buffer.
                    raw = com.aspose.imaging.internal.streamio.StreamHelper.readBytes(sc, len);
                    Operators.as(item, RawDataBlock.class).setData(raw);
                }
                result.addItem(item);
            }

            return result.toArray(new LayerResource[0]);

        } finally {
            // The stream is closed whether parsing succeeds or throws.
            sc.close();
        }
    }

    private void linkPhase() {
        for (LayerResource item : items) {
            // Only the first TimestampItem is linked. Any later ones are ignored by getTimestamp
            // and setTimestamp.
            if (Operators.is(item, TimestampItem.class)) {
                phase = (TimestampItem)item;
                break;
            }
        }
    }
}
