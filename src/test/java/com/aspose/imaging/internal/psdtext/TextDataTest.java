package com.aspose.imaging.internal.psdtext;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.aspose.imaging.coreexceptions.imageformats.PsdImageException;
import com.aspose.imaging.internal.Exceptions.ArgumentException;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The tokens of PSD text-engine data and the paragraph settings read from them. */
class TextDataTest {

    private static List<PsToken> tokens(String data) {
        TokenReader reader = new TokenReader(data.getBytes(StandardCharsets.ISO_8859_1));
        List<PsToken> result = new ArrayList<>();
        for (PsToken token = PsToken.parseToken(reader); token != null; token = PsToken.parseToken(reader)) {
            if (token.getType() != 6) { // whitespace
                result.add(token);
            }
        }
        return result;
    }

    @Test
    void engineDataIsSplitIntoTokens() {
        List<PsToken> tokens = tokens("<< /Text (Hi \\) there) /FontSize 12.5 /Count -3 /Kern true /Lst [ .5 ] >>\n");

        int[] types = new int[tokens.size()];
        for (int i = 0; i < types.length; i++) {
            types[i] = tokens.get(i).getType();
        }
        assertArrayEquals(new int[] {3, 5, 0, 5, 8, 5, 7, 5, 9, 5, 1, 8, 2, 4}, types);
        assertEquals("Text", tokens.get(1).getValue());
        assertArrayEquals("Hi ) there".getBytes(StandardCharsets.ISO_8859_1), (byte[]) tokens.get(2).getValue());
        assertEquals(12.5, tokens.get(4).getValue());
        assertEquals(-3, tokens.get(6).getValue());
        assertEquals(Boolean.TRUE, tokens.get(8).getValue());
        assertEquals(0.5, tokens.get(11).getValue());
        assertEquals("(Double):12.5", tokens.get(4).toString());

        // A number may end the data.
        assertEquals(42, tokens("/Count 42").get(1).getValue());
    }

    @Test
    void malformedEngineDataIsRefused() {
        assertThrows(TokenParseException.class, () -> tokens("(no end"));
        assertThrows(TokenParseException.class, () -> tokens("< /A 1 >"));
        assertThrows(TokenParseException.class, () -> tokens("/A truX "));
        assertThrows(TokenParseException.class, () -> tokens("/A 1x2 "));
        assertNull(PsToken.parseToken(new TokenReader(new byte[0])));
    }

    @Test
    void paragraphPropertiesAreSetByNameAndCompared() {
        DefaultParagraphProperties read = new DefaultParagraphProperties();
        read.setProperty("Justification", 2);
        read.setProperty("FirstLineIndent", 12.0);
        read.setProperty("WordSpacing", new double[] {0.8, 1.0, 1.33});
        read.setProperty("Hanging", true);

        DefaultParagraphProperties copy = new DefaultParagraphProperties();
        assertFalse(copy.isEqualTo(read));
        copy.copyFrom(read);

        assertTrue(copy.isEqualTo(read));
        assertEquals(2, copy.getJustification());
        assertEquals(12.0, copy.getFirstLineIndent());
        copy.setFirstLineIndent(12.000001);
        assertTrue(copy.isEqualTo(read));
        copy.setFirstLineIndent(12.1);
        assertFalse(copy.isEqualTo(read));

        read.setProperty("HyphenateCapitalizedWords", true);
        assertTrue(read.isHyphenateCapitalizedWords());
    }

    @Test
    void badParagraphPropertiesAreRefused() {
        DefaultParagraphProperties properties = new DefaultParagraphProperties();
        assertThrows(PsdImageException.class, () -> properties.setProperty("Kerning", 1));
        assertThrows(ArgumentException.class, () -> properties.setProperty("LetterSpacing", new double[2]));
        assertThrows(ArgumentException.class, () -> properties.setGlyphSpacing(null));
        assertThrows(ClassCastException.class, () -> properties.setProperty("Zone", "36"));
    }
}
