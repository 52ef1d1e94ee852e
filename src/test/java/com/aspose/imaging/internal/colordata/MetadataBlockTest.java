package com.aspose.imaging.internal.colordata;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.aspose.imaging.StreamContainer;
import com.aspose.imaging.system.io.MemoryStream;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Date;

import org.junit.jupiter.api.Test;

/** The PSD metadata block ('shmd') written with its layer timestamp and read back from its body. */
class MetadataBlockTest {

    /** The block as written, and its body after the 12-byte header. */
    private static byte[][] write(MetadataBlock block) {
        StreamContainer stream = new StreamContainer(new MemoryStream());
        block.write(stream, 1);
        byte[] all = stream.toBytes();
        return new byte[][] {all, Arrays.copyOfRange(all, 12, all.length)};
    }

    @Test
    void timestampRoundTripsThroughTheWrittenBlock() {
        MetadataBlock block = new MetadataBlock();
        Date date = new Date(1_600_000_000_123L);
        block.setDate(date);

        byte[][] written = write(block);

        assertEquals(0x73686D64, ByteBuffer.wrap(written[0]).getInt(4)); // shmd
        assertEquals(block.getDataSize(), ByteBuffer.wrap(written[0]).getInt(8));
        assertEquals(block.getDataSize(), written[1].length);
        MetadataBlock read = new MetadataBlock(written[1]);
        assertEquals(date, read.getDate());
        assertInstanceOf(TimestampItem.class, read.getItems()[0]);
        assertArrayEquals(written[0], write(read)[0]);

        // A new date drops the stored bytes, so the block is written again with it.
        Date later = new Date(1_700_000_000_000L);
        read.setDate(later);
        assertEquals(later, new MetadataBlock(write(read)[1]).getDate());
    }

    @Test
    void unknownEntriesStayRawAndBrokenDataKeepsItsBytes() {
        // One entry of an unknown key ('abcd') with two bytes of data.
        byte[] body = ByteBuffer.allocate(4 + 16 + 2).putInt(1).putInt(0x3842494D).putInt(0x61626364).putInt(0)
                .putInt(2).put(new byte[] {5, 6}).array();
        MetadataBlock unknown = new MetadataBlock(body);
        RawDataBlock raw = assertInstanceOf(RawDataBlock.class, unknown.getItems()[0]);
        assertEquals(0x61626364, raw.getTypeId());
        assertArrayEquals(new byte[] {5, 6}, raw.getData());

        // An entry longer than the data: the block falls back to a default timestamp and writes
        // the given bytes back unchanged.
        byte[] broken = body.clone();
        broken[19] = 100;
        MetadataBlock fallback = new MetadataBlock(broken);
        assertInstanceOf(TimestampItem.class, fallback.getItems()[0]);
        assertArrayEquals(broken, write(fallback)[1]);
    }
}
