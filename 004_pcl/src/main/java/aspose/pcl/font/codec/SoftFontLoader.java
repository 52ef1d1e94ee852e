/*
 * Keeps the soft font state for a PCL stream: fonts by id, the font being built, the glyph
 * awaiting a continuation block and the codec for the current font. Callers choose an id with
 * setId and pass a font header to loadFont. Then, for each character, they set its code with
 * setCharCode and pass its data blocks to loadCharacter. loadFont reads the size and format bytes,
 * builds a bitmap or TrueType font through the matching codec and stores a FontSpec under the
 * current id. loadCharacter sends each block to that codec, either creating a glyph or continuing
 * the pending one.
 */
package aspose.pcl.font.codec;

import aspose.pcl.document.FontSpec;
import aspose.pcl.font.BitmapFont;
import aspose.pcl.font.BitmapFontHeader;
import aspose.pcl.font.SoftFont;
import aspose.pcl.font.SoftFontCharacter;
import aspose.pcl.font.SoftFontGlyph;
import aspose.pcl.font.SoftFontHeader;
import aspose.pcl.font.SoftFontHeaderFormat;
import aspose.pcl.font.TrueTypeFont;
import aspose.pcl.font.TrueTypeFontHeader;
import aspose.pcl.font.TrueTypeGlyph;
import com.aspose.foundation.base.BinaryReader;
import com.aspose.foundation.base.FontFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * This class is responsible for processing font data from PCL file
 */
public class SoftFontLoader
{
    /**
     * Key under which loadFont stores its result; changing it through setId also swaps
     * currentFont.
     */
    private int id;
    /**
     * Code under which the next new glyph is added; for TrueType blocks, 0xFFFF attaches data to
     * the current glyph instead.
     */
    private int charCode;
    private Map<Integer, FontSpec> fonts = new HashMap<Integer, FontSpec>();
    /**
     * Font that loadCharacter adds glyphs to; null when the current id has no stored soft font.
     */
    private SoftFont<? extends SoftFontHeader, ? extends SoftFontCharacter> currentFont;
    /**
     * Glyph that the next block flagged as a continuation resumes; a bitmap glyph is cleared from
     * here once complete, while a TrueType glyph stays.
     */
    private SoftFontCharacter currentCharacter;
    /**
     * Set by loadFont for bitmap and TrueType headers only, and kept until another such header
     * arrives.
     */
    private FontCodec codec;

    public void loadFont(byte[] fontData)
    {
        BinaryReader in = new BinaryReader(fontData);

        // The descriptor size is passed on as the codec's endIndex, and the codecs continue
        // reading from the byte after the format.
        short totalFDLength = in.readUInt16();
        int headerFormat = in.readByte() & 0xFF;

        // Both bitmap formats share one codec; the resolution variant makes it read two more words
        // after the name.
        if (headerFormat == SoftFontHeaderFormat.BITMAP.getValue()
            || headerFormat == SoftFontHeaderFormat.BITMAP_WITH_RESOLUTION.getValue())
        {
            SoftFontHeaderFormat type = (headerFormat == SoftFontHeaderFormat.BITMAP.getValue())
                ? SoftFontHeaderFormat.BITMAP
                : SoftFontHeaderFormat.BITMAP_WITH_RESOLUTION;

            BitmapFontHeader header = new BitmapFontHeader(type);
            BitmapFont bitmapFont = new BitmapFont(header, id);

            this.codec = new BitmapFontCodec();
            this.codec.readFontHeader(in, header, totalFDLength);

            this.currentFont = bitmapFont;

        }
        else if (headerFormat == SoftFontHeaderFormat.INTELLIFONT_BOUND.getValue())
        {
            // Intellifont headers are recognized but not parsed: no font object is built, and
            // currentFont keeps whatever value it had.
            SoftFontHeaderFormat type = SoftFontHeaderFormat.INTELLIFONT_BOUND;
        }
        else if (headerFormat == SoftFontHeaderFormat.INTELLIFONT_UNBOUND.getValue())
        {
            SoftFontHeaderFormat type = SoftFontHeaderFormat.INTELLIFONT_UNBOUND;
        }
        else if (headerFormat == SoftFontHeaderFormat.TRUE_TYPE.getValue())
        {
            SoftFontHeaderFormat type = SoftFontHeaderFormat.TRUE_TYPE;
            TrueTypeFontHeader ttfHeader = new TrueTypeFontHeader(type);
            TrueTypeFont font = new TrueTypeFont(ttfHeader, id);

            this.codec = new TrueTypeFontCodec();
            this.codec.readFontHeader(in, ttfHeader, totalFDLength);

            this.currentFont = font;
        }

        FontSpec fontSpec;
        // When no font object is set, for example for an unhandled format on an id with no soft
        // font, a 12-point fallback from FontFactory is stored so the id still maps to a FontSpec.
        if (currentFont == null)
        {
            fontSpec = new FontSpec(FontFactory.createFont("Courier New", 12.0F, 0));
        }
        else
        {
            fontSpec = new FontSpec(this.currentFont);
        }

        // Replaces any earlier entry under the same id.
        this.fonts.put(this.id, fontSpec);
    }

    public void loadCharacter(byte[] charData)
    {
        BinaryReader in = new BinaryReader(charData);
        // The first byte is the character format, compared below with the format expected by the
        // current font's header.
        int characterFormat = in.readByte();

        if (characterFormat == SoftFontHeaderFormat.INTELLIFONT_BOUND.getValue()
            || characterFormat == SoftFontHeaderFormat.INTELLIFONT_UNBOUND.getValue())
        {
            // Intellifont characters are ignored
            return;
        }

        // The second byte flags a continuation block; it is read only after Intellifont blocks
        // have been dropped.
        boolean isContinued = in.readBoolean();

        // data whose format differs from the current font is ignored
        if (currentFont == null || characterFormat != currentFont.getHeader().getHeaderFormat().getCharFormat())
        {
            return;
        }

        if (currentFont.getHeader().getHeaderFormat().equals(SoftFontHeaderFormat.BITMAP)
            || currentFont.getHeader().getHeaderFormat().equals(SoftFontHeaderFormat.BITMAP_WITH_RESOLUTION))
        {
            SoftFontGlyph softFontGlyph = null;

            if (isContinued)
            {
                // a continuation needs a character to continue
                if (currentCharacter == null)
                {
                    throw new RuntimeException(
                        "Character continuation for unknown character has met.");
                }

                softFontGlyph = (SoftFontGlyph)currentCharacter;
            }
            else
            {
                // A new glyph is registered in the font under charCode before its data is read, so
                // a partly loaded glyph is already reachable from the font.
                softFontGlyph = new SoftFontGlyph(currentFont.getHeader().getHeaderFormat());
                softFontGlyph.setCharCode(charCode);
                ((BitmapFont)currentFont).addGlyph(softFontGlyph, charCode);
            }

            this.codec.readCharacter(in, softFontGlyph);

            // removing current char from the cache if processing for this char
            // is finished
            if (softFontGlyph.isComplete())
            {
                currentCharacter = null;
            }
            else
            {
                currentCharacter = softFontGlyph;
            }

        }
        else if (characterFormat == SoftFontHeaderFormat.TRUE_TYPE.getValue())
        {
            TrueTypeGlyph ttfCharacter;

            if (isContinued)
            {
                ttfCharacter = (TrueTypeGlyph)currentCharacter;
            }
            else
            {
                // character code 65535 adds its data to the current character
                if (charCode == 0xFFFF)
                {
                    ttfCharacter = (TrueTypeGlyph)currentCharacter;
                    // Marking the glyph keyed makes the codec store this block under its key in
                    // the keyed data map rather than as the glyph's main data.
                    ttfCharacter.setKeyed(true);
                }
                else
                {
                    ttfCharacter = new TrueTypeGlyph(currentFont.getHeader().getHeaderFormat());
                    ((TrueTypeFont)currentFont).addGlyph(ttfCharacter, charCode);
                    ttfCharacter.setCharCode(charCode);
                }
            }

            codec.readCharacter(in, (SoftFontCharacter)ttfCharacter);

            if (charCode != 0xFFFF)
            {
                // character code 65535 keeps the current character
                currentCharacter = ttfCharacter;
            }
        }
    }

    public int getId()
    {
        return id;
    }

    /**
     * Switching to a different id loads that id's stored soft font, or null if it has none.
     * Setting the same id again leaves currentFont as it is, including a font still being built.
     * currentCharacter is not changed.
     */
    public void setId(int id)
    {
        if (this.id != id)
        {
            if (fonts.containsKey(id))
            {
                currentFont = fonts.get(id).getSoftFont();
            }
            else
            {
                currentFont = null;
            }
        }
        this.id = id;
    }

    public void setCharCode(int charCode)
    {
        this.charCode = charCode;
    }

    /**
     * Returns null for an id that was never stored.
     */
    public FontSpec getFont(int id)
    {
        return fonts.get(id);
    }

    /**
     * Adds or replaces an entry without changing currentFont, so loadCharacter uses it only after
     * a later setId switch to this id.
     */
    public void putFont(int id, FontSpec font)
    {
        if (font.getSoftFont() == null)
        {
            System.out.println("");
        }
        this.fonts.put(id, font);
    }


}
