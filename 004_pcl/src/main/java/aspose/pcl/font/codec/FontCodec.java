/*
 * Declares the two parse operations each soft font codec supplies, along with the static helpers
 * those codecs share. The decode helpers turn an integer into a 32-character bit string, most
 * significant bit first. They slice that string by position and pass each slice to a FontValues or
 * Typeface converter, which sets a header field. setCodeRanges copies a font type's code ranges
 * into the header, and stripNulls removes the NUL padding from fixed-width name fields.
 */
package aspose.pcl.font.codec;

import aspose.pcl.font.FontType;
import aspose.pcl.font.FontValues;
import aspose.pcl.font.SoftFontCharacter;
import aspose.pcl.font.SoftFontHeader;
import aspose.pcl.font.Typeface;
import com.aspose.foundation.base.BinaryReader;

import java.util.Arrays;

/**
 * This class is responsible for extracting font header and character's data from font file
 */
public abstract class FontCodec
{
    /**
     * The loader passes the descriptor size read from the first two bytes of the font data as
     * endIndex.
     */
    public abstract void readFontHeader(BinaryReader in, SoftFontHeader header, int endIndex);

    /**
     * Called once per character data block; a loaded length of 0 on the character tells the codec
     * that the block starts a character rather than continuing one.
     */
    public abstract void readCharacter(BinaryReader in, SoftFontCharacter character);

    /**
     * Throws when FontValues could not map the font type byte, so an unknown type stops header
     * parsing before any other field is read.
     */
    protected static void setCodeRanges(FontType type, SoftFontHeader header)
    {
        if (type != null)
        {
            header.setFirstCodes(type.getFirstCodes());
            header.setLastCodes(type.getLastCodes());
            header.setUnprintableCodes(type.getUnprintableCodes());
        }
        else
        {
            throw new IllegalArgumentException("Unsupported Font Type for bitmap font: " + null);
        }
    }

    /**
     * Slices the low 10 bits of the style word: bits 1-0 give the posture, bits 4-2 the appearance
     * width and bits 9-5 the structure. E.g. 5 (binary 101) gives posture 1, appearance width 1
     * and structure 0. For 0, both fills cover all 32 positions.
     */
    protected static void decodeAttributes(int value, SoftFontHeader header)
    {
        char[] a = new char[32]; // bit string

        // leading zeroes
        int n = Integer.numberOfLeadingZeros(value);
        Arrays.fill(a, 0, n, '0');

        if (n != 32)
        {
            char[] b = Integer.toBinaryString(value).toCharArray();
            System.arraycopy(b, 0, a, n, b.length);
        }

        // set tail of char array by zeroes
        n = Integer.numberOfTrailingZeros(value);
        Arrays.fill(a, a.length - n, a.length, '0');

        String result = new String(a);

        header.setPosture(FontValues.toPosture(Integer.parseInt(result.substring(30), 2)));
        header.setAppearanceWidth(FontValues.toAppearanceWidth(Integer.parseInt(result.substring(27, 30), 2)));
        header.setStructure(FontValues.toStructure(Integer.parseInt(result.substring(22, 27), 2)));


    }

    /**
     * Bits 15-12 become the font descriptor and bits 11-0 the typeface, so 0x1004 gives 1 and 4.
     * Only the low 16 bits are sliced, so a sign-extended negative argument decodes the same as
     * its unsigned 16-bit value.
     */
    protected static void decodeFontDescriptor(int value, SoftFontHeader header)
    {
        char[] a = new char[32]; // bit string

        // leading zeroes
        int n = Integer.numberOfLeadingZeros(value);
        Arrays.fill(a, 0, n, '0');

        if (n != 32)
        {
            char[] b = Integer.toBinaryString(value).toCharArray();
            System.arraycopy(b, 0, a, n, b.length);
        }

        // set tail of char array by zeroes
        n = Integer.numberOfTrailingZeros(value);
        Arrays.fill(a, a.length - n, a.length, '0');

        String result = new String(a);

        header.setFontDescriptor(FontValues.toFontDescriptor(Integer.parseInt(result.substring(16, 20), 2)));
        header.setTypeface(Typeface.fromValue(Integer.parseInt(result.substring(20), 2)));
    }

    /**
     * Bit 31 clear marks the font native, bits 30-24 give a 7-bit vendor code and bits 23-0 give
     * the font number; e.g. 0x01000005 gives native, vendor 1 and font number 5. A negative value
     * has no leading zeros, so its binary string fills all 32 positions.
     */
    protected static void decodeCharacterInfo(int value, SoftFontHeader header)
    {
        char[] a = new char[32]; // bit string
        // leading zeroes
        int n = Integer.numberOfLeadingZeros(value);
        Arrays.fill(a, 0, n, '0');

        if (n != 32)
        {
            char[] b = Integer.toBinaryString(value).toCharArray();
            System.arraycopy(b, 0, a, n, b.length);
        }

        // set tail of char array by zeroes
        n = Integer.numberOfTrailingZeros(value);
        Arrays.fill(a, a.length - n, a.length, '0');

        String result = new String(a);

        header.setFontNumber(Integer.parseInt(result.substring(8), 2));

        if (Integer.parseInt(result.substring(0, 1), 2) == 0)
        {
            header.setNative(true);
        }
        else
        {
            header.setNative(false);
        }

        header.setVendorCode((char)Integer.parseInt(result.substring(1, 8), 2));

    }

    /**
     * Drops every NUL character, including those between other characters, not only trailing
     * padding.
     */
    protected static String stripNulls(String str)
    {
        StringBuilder sb = new StringBuilder();

        for (char c: str.toCharArray())
        {
            if (c != 0)
            {
                sb.append(c);
            }
        }

        return sb.toString();
    }
}
