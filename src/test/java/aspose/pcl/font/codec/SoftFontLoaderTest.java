package aspose.pcl.font.codec;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import aspose.pcl.font.SoftFont;
import aspose.pcl.font.SoftFontGlyph;
import aspose.pcl.font.SoftFontHeaderFormat;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * A bitmap soft font downloaded as ESC *c#D, ESC )s#W (font header), ESC *c#E and ESC (s#W
 * (character).
 */
class SoftFontLoaderTest {

    /** A 64-byte format 0 font descriptor named MYBITMAP. */
    private static byte[] header() {
        ByteBuffer b = ByteBuffer.allocate(64);
        b.putShort((short) 64).put((byte) 0).put((byte) 1).put((byte) 0).put((byte) 0);
        b.putShort((short) 40).putShort((short) 32).putShort((short) 50);   // baseline, cell
        b.put((byte) 0).put((byte) 0).putShort((short) 277);               // orientation, spacing, 8U
        b.putShort((short) 120).putShort((short) 200).putShort((short) 100); // pitch, height, x-height
        b.put((byte) 0).put((byte) 0).put((byte) 0).put((byte) 3).put((byte) 0); // width, style, weight, typeface
        b.put((byte) 0).put((byte) 2).put((byte) 0).put((byte) -5).put((byte) 3);
        b.putShort((short) 200).putShort((short) 120).putShort((short) 32).putShort((short) 127);
        b.put((byte) 0).put((byte) 0).putShort((short) 150).putInt(0);
        b.put("MYBITMAP        ".getBytes(StandardCharsets.US_ASCII));
        return b.array();
    }

    @Test
    void bitmapFontAndCharacterAreLoadedUnderTheFontId() {
        byte[] bits = {0x18, 0x24, 0x7E, 0x42};
        ByteBuffer character = ByteBuffer.allocate(16 + bits.length);
        character.put((byte) 4).put((byte) 0).put((byte) 14).put((byte) 1).put((byte) 0).put((byte) 0);
        character.putShort((short) 0).putShort((short) 30).putShort((short) 8).putShort((short) 4)
                .putShort((short) 40).put(bits);

        SoftFontLoader loader = new SoftFontLoader();
        loader.setId(7);
        loader.loadFont(header());
        loader.setCharCode('A');
        loader.loadCharacter(character.array());

        SoftFont<?, ?> font = loader.getFont(7).getSoftFont();
        assertEquals(SoftFontHeaderFormat.BITMAP, font.getHeader().getFormat());
        assertEquals("MYBITMAP", font.getHeader().getFamilyName());
        SoftFontGlyph glyph = (SoftFontGlyph) font.getGlyph('A');
        assertTrue(glyph.isComplete());
        assertEquals(8, glyph.getWidth());
        assertEquals(4, glyph.getHeight());
        assertEquals(40f, glyph.getAdvance());
        assertArrayEquals(bits, glyph.getData());
    }

    @Test
    void continuedCharacterKeepsTheRowsOfItsFirstBlock() {
        byte[] bits = {0x18, 0x24, 0x7E, 0x42};
        ByteBuffer first = ByteBuffer.allocate(18);
        first.put((byte) 4).put((byte) 0).put((byte) 14).put((byte) 1).put((byte) 0).put((byte) 0);
        first.putShort((short) 0).putShort((short) 30).putShort((short) 8).putShort((short) 4)
                .putShort((short) 40).put(bits, 0, 2);
        byte[] rest = {4, 1, bits[2], bits[3]};

        SoftFontLoader loader = new SoftFontLoader();
        loader.setId(7);
        loader.loadFont(header());
        loader.setCharCode('A');
        loader.loadCharacter(first.array());
        loader.loadCharacter(rest);

        SoftFontGlyph glyph = (SoftFontGlyph) loader.getFont(7).getSoftFont().getGlyph('A');
        assertTrue(glyph.isComplete());
        assertArrayEquals(bits, glyph.getData());
    }

    @Test
    void characterBeforeAnyFontHeaderIsIgnored() {
        SoftFontLoader loader = new SoftFontLoader();
        loader.setId(7);
        loader.setCharCode('A');
        loader.loadCharacter(new byte[] {4, 0, 14, 1, 0, 0});
        assertNull(loader.getFont(7));
    }

    @Test
    void trueTypeHeaderReadsTheSegmentsThatFollowTheDescriptor() {
        ByteBuffer b = ByteBuffer.allocate(86);
        b.putShort((short) 72).put((byte) 15).put((byte) 1);
        b.position(48);
        b.put("MYTRUETYPE      ".getBytes(StandardCharsets.US_ASCII));
        b.position(72);
        b.put("GT".getBytes(StandardCharsets.US_ASCII)).putShort((short) 4).putInt(0);
        b.putShort((short) -1).putShort((short) 0).put((byte) 0).put((byte) 0);

        SoftFontLoader loader = new SoftFontLoader();
        loader.setId(8);
        loader.loadFont(b.array());

        SoftFont<?, ?> font = loader.getFont(8).getSoftFont();
        assertEquals(SoftFontHeaderFormat.TRUE_TYPE, font.getHeader().getFormat());
        assertEquals("MYTRUETYPE", font.getHeader().getFamilyName());
    }
}
