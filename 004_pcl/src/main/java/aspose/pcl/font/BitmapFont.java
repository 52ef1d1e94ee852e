package aspose.pcl.font;

/**
 * A bitmap soft font (header format 0 or 20).
 */
public class BitmapFont extends SoftFont<BitmapFontHeader, SoftFontGlyph>
{
    public BitmapFont(BitmapFontHeader header, int key)
    {
        super(header, key);
    }
}
