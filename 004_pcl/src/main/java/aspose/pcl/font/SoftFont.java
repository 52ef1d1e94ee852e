package aspose.pcl.font;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A downloaded font: its header and its characters by character code, kept under its font ID.
 */
public abstract class SoftFont<H extends SoftFontHeader, C extends SoftFontCharacter>
{
    private final H header;
    private final int key;
    private final Map<Integer, C> glyphs = new TreeMap<Integer, C>();

    protected SoftFont(H header, int key)
    {
        this.header = header;
        this.key = key;
    }

    public H getHeader()
    {
        return header;
    }

    /**
     * The font ID the font was downloaded under.
     */
    public int getKey()
    {
        return key;
    }

    public void addGlyph(C glyph, int charCode)
    {
        glyphs.put(charCode, glyph);
    }

    public C getGlyph(int charCode)
    {
        return glyphs.get(charCode);
    }

    /**
     * The bitmap characters, in character code order.
     */
    public List<SoftFontGlyph> getGlyphs()
    {
        List<SoftFontGlyph> list = new ArrayList<SoftFontGlyph>();
        for (C glyph : glyphs.values())
        {
            if (glyph instanceof SoftFontGlyph)
            {
                list.add((SoftFontGlyph)glyph);
            }
        }
        return list;
    }
}
