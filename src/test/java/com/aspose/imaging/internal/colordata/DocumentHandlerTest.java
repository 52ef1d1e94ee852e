package com.aspose.imaging.internal.colordata;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.aspose.imaging.StreamContainer;
import com.aspose.imaging.internal.layertransform.LayerResource;
import com.aspose.imaging.internal.psdresource.SmartObjectLayerHandler;
import com.aspose.imaging.internal.structures.DoubleStructure;
import com.aspose.imaging.system.io.MemoryStream;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** A placed-layer record ('plcL') made from a smart-object document and written. */
class DocumentHandlerTest {

    private static byte[] write(LayerResource resource) {
        StreamContainer stream = new StreamContainer(new MemoryStream());
        resource.write(stream, 1);
        return stream.toBytes();
    }

    private static DoubleStructure number(String key, double value) {
        DoubleStructure item = new DoubleStructure(new ClassIdentifier(key));
        item.setValue(value);
        return item;
    }

    @Test
    void placedLayerRecordCarriesTheDocumentsDescriptor() {
        ModelDocument source = new ModelDocument();
        source.setName("Logo");
        source.setClassIdentifier(new ClassIdentifier("null"));
        DoubleStructure angle = number("Angl", 90);
        source.setItems(new ChildBlock[] {number("Wdth", 64), angle});
        StreamContainer stream = new StreamContainer(new MemoryStream(write(source)));
        DocumentBase document = (DocumentBase) new SmartObjectLayerHandler().read(stream, 1);

        DocumentHandler handler = new DocumentHandler(document);
        PlcLRecord record = handler.createImageData();
        record.reload();
        byte[] block = write(record);

        assertSame(document, handler.getDocument());
        assertEquals("Logo", record.getName());
        assertEquals(2, record.getChildBlocks().length);
        ByteBuffer bytes = ByteBuffer.wrap(block);
        assertEquals(PlcLRecord.typeId, bytes.getInt(4));
        assertEquals(block.length - 12, bytes.getInt(8));
        assertEquals("plcL", new String(block, 12, 4, StandardCharsets.ISO_8859_1));
        assertEquals(0, (block.length - 12) % 4);
        // The descriptor's name is in the body, and the child blocks follow their count.
        assertTrue(new String(block, StandardCharsets.UTF_16BE).contains("Logo"));
        StreamContainer last = new StreamContainer(new MemoryStream());
        angle.write(last);
        assertTrue(indexOf(block, last.toBytes()) > indexOf(block, "plcL".getBytes(StandardCharsets.ISO_8859_1)));
    }

    @Test
    void newDocumentsAndTemplatesComeFromTheDefaults() {
        DocumentHandler handler = new DocumentHandler();
        handler.getDocument().setState(7);

        PlcLRecord record = handler.createImageData();

        assertEquals(3, record.getColorSource().getFormatCode());
        assertTrue(record.getTag());
        assertEquals(7, handler.createTemplate().getState());
        assertEquals(7, handler.createSecondaryTemplate().getState());

        // A block that is not a document is copied into a new one.
        PlcLRecord other = new PlcLRecord();
        other.setName("copy");
        other.setData(new byte[] {1, 2, 3});
        DocumentHandler copy = new DocumentHandler(other);
        assertNotSame(other, copy.getDocument());
        assertEquals("copy", copy.getDocument().getName());
        assertArrayEquals(new byte[] {1, 2, 3}, copy.getDocument().getData());
        assertArrayEquals(new byte[] {1, 2, 3}, other.getData());
    }

    private static int indexOf(byte[] data, byte[] part) {
        for (int i = data.length - part.length; i >= 0; i--) {
            if (Arrays.equals(Arrays.copyOfRange(data, i, i + part.length), part)) {
                return i;
            }
        }
        return -1;
    }
}
