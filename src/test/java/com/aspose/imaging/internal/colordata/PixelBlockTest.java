package com.aspose.imaging.internal.colordata;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.aspose.imaging.Rectangle;
import com.aspose.imaging.internal.errors.ArgumentError;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class PixelBlockTest {

    @Test
    void dataReadsBackAsTheSameBoundsAndPixels() {
        PixelBlock block = new PixelBlock();
        block.setPixelsWithBounds(new int[] {0x112233, 0x445566, 0x778899, 0xAABBCC, 0xDDEEFF, 0x010203},
                new Rectangle(0, 0, 3, 2));

        PixelBlock parsed = new PixelBlock(block.getData(), (short) 0);

        assertEquals(new Rectangle(0, 0, 3, 2), parsed.getBounds());
        // Alpha is always opaque after parsing.
        assertArrayEquals(new int[] {0xFF112233, 0xFF445566, 0xFF778899, 0xFFAABBCC, 0xFFDDEEFF, 0xFF010203},
                parsed.getPixels());
    }

    @Test
    void formatSevenReadsAllThreeChannelsAndIsWrittenBack() {
        PixelBlock source = new PixelBlock();
        source.setPixelsWithBounds(new int[] {0x112233, 0x445566}, new Rectangle(0, 0, 2, 1));
        byte[] data = source.getData();
        // Format 7 has one empty entry after the three channels and no padding.
        PixelBlock seven = new PixelBlock(Arrays.copyOf(data, data.length - 32 - 24), (short) 7);
        assertArrayEquals(new int[] {0xFF112233, 0xFF445566}, seven.getPixels());

        seven.setPixelsWithBounds(new int[] {0x778899}, new Rectangle(0, 0, 1, 1));

        PixelBlock parsed = new PixelBlock(seven.getData(), (short) 7);
        assertArrayEquals(new int[] {0xFF778899}, parsed.getPixels());
        assertEquals(seven.getData().length, parsed.getDataLength());
    }

    @Test
    void badLengthsAreRefused() {
        PixelBlock block = new PixelBlock();
        assertThrows(ArgumentError.class, () -> block.setPixelsWithBounds(new int[5], new Rectangle(0, 0, 3, 2)));
        byte[] data = block.getData();
        assertThrows(ArgumentError.class, () -> new PixelBlock(Arrays.copyOf(data, data.length - 1), (short) 0));
    }
}
