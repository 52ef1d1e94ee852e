package com.aspose.imaging.internal.layertransform;

import com.aspose.imaging.internal.colordata.LayerTimeMetadata;
import com.aspose.imaging.internal.colordata.TimestampItem;
import com.aspose.imaging.internal.dotnet.DateTime;
import com.aspose.imaging.system.io.Stream;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the imaging library's factory of the layer resources inside a PSD metadata block
 * ('shmd'), written from the call in MetadataBlock. An entry is a 16-byte header (signature
 * '8BIM', key, four bytes of copy flag and padding, big-endian length) and the body. The one
 * key it knows is the layer time ('cust', a descriptor whose 'doub' items hold the milliseconds
 * since 1970 under "layerTime"): it reads such an entry into a TimestampItem and leaves the
 * stream after it. Any other entry, or one it cannot read, gives null with the stream where it
 * was. The version argument does not change the layout.
 */
public final class LayerResourceFactory {
    private static final int SIGNATURE_8BIM = 0x3842494D;
    private static final int DOUBLE_TYPE = 0x646F7562; // 'doub'

    private LayerResourceFactory() {
    }

    public static LayerResource tryCreate(Stream stream, int version) {
        long start = stream.getPosition();
        LayerResource result = null;
        try {
            byte[] header = readExactly(stream, 16);
            ByteBuffer h = ByteBuffer.wrap(header);
            if (h.getInt(0) == SIGNATURE_8BIM && h.getInt(4) == LayerTimeMetadata.TYPE_ID) {
                int length = h.getInt(12);
                if (length >= 0 && length <= stream.getLength() - stream.getPosition()) {
                    Double layerTime = readLayerTime(ByteBuffer.wrap(readExactly(stream, length)));
                    if (layerTime != null) {
                        TimestampItem item = new TimestampItem();
                        item.setTime(new DateTime(1970, 1, 1, 0, 0, 0, 1L).addMilliseconds(layerTime.doubleValue()));
                        result = item;
                    }
                }
            }
        } catch (RuntimeException ex) {
            result = null;
        }
        if (result == null) {
            stream.setPosition(start);
        }
        return result;
    }

    /** The "layerTime" value of the descriptor body, or null when the body holds no such 'doub' item. */
    private static Double readLayerTime(ByteBuffer body) {
        body.getInt(); // descriptor version
        int nameLength = body.getInt();
        body.position(body.position() + 2 * nameLength);
        readClassId(body);
        int count = body.getInt();
        for (int i = 0; i < count; i++) {
            String key = readClassId(body);
            int type = body.getInt();
            if (type != DOUBLE_TYPE) {
                return null;
            }
            double value = body.getDouble();
            if ("layerTime".equals(key)) {
                return Double.valueOf(value);
            }
        }
        return null;
    }

    /** A class id: a 4-byte length, or 0 followed by a 4-byte code. */
    private static String readClassId(ByteBuffer body) {
        int length = body.getInt();
        byte[] id = new byte[length == 0 ? 4 : length];
        body.get(id);
        return new String(id, StandardCharsets.ISO_8859_1);
    }

    private static byte[] readExactly(Stream stream, int count) {
        byte[] bytes = new byte[count];
        int read = 0;
        while (read < count) {
            int n = stream.read(bytes, read, count - read);
            if (n <= 0) {
                throw new IllegalStateException("Unexpected end of metadata entry.");
            }
            read += n;
        }
        return bytes;
    }
}
