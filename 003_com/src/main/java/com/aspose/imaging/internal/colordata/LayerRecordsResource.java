/*
 * Wraps an array of LayerRecord entries as a layer resource whose type id is supplied by the
 * caller. write emits the header, then the layer count, then for each record its size, its bytes
 * and zero padding to a four-byte boundary. getDataSize adds up the same parts.
 */
package com.aspose.imaging.internal.colordata;

import com.aspose.imaging.StreamContainer;
import com.aspose.imaging.internal.conversion.BigEndianConverter;
import com.aspose.imaging.internal.layertransform.LayerResource;

public final class LayerRecordsResource extends LayerResource {
    public static final int TYPE_ID = 0x46456964;
    public static final int ALT_TYPE_ID = 0x46586964;
    private final int typeId;
    private final int layerCount;
    private final LayerRecord[] layers;

    public LayerRecordsResource(int typeId, int layerCount, LayerRecord[] layerRecords) {
        this.typeId = typeId;
        this.layerCount = layerCount;
        this.layers = layerRecords;
    }

    @Override
    public int getSignature() {
        return 943868237;
    }

    @Override
    public int getTypeId() {
        return this.typeId;

    }

    @Override
    public int getLengthFieldSize() {
        return 4;
    }

    public int getLayerCount() {
        return this.layerCount;
    }

    public LayerRecord[] getLayers() {
        return this.layers;
    }

    @Override
    public int getDataSize() {
        // The leading 4 covers the layer count. Example: a record of 13 bytes adds 8 for its size
        // field, 13 for its data and 3 padding bytes, 24 in all.
        int lSize = 0;
        lSize += 4;
        for (LayerRecord layer : this.getLayers()) {
            lSize += 8 + layer.getDataSize();
            int alignment = layer.getDataSize() % 4;
            if (alignment != 0) lSize += 4 - alignment;
        }
        return lSize;
    }

    @Override
    public void write(StreamContainer stream, int length) {
        this.writeHeader(stream);
        // layerCount is written as given and is not checked against the length of the layers
        // array.
        stream.write(BigEndianConverter.getBytes(this.layerCount));

        //Write info for each layer
        for (LayerRecord layer : this.getLayers()) {
            stream.write(BigEndianConverter.getBytes((long) layer.getDataSize()));
            layer.write(stream);
            long alignment = layer.getDataSize() % 4;
            if (alignment != 0) {
                stream.write(new byte[(int) (4 - alignment)]);
            }
        }
    }
}
