package aspose.pcl.font;

/**
 * A TrueType soft font (header format 15).
 */
public class TrueTypeFont extends SoftFont<TrueTypeFontHeader, TrueTypeGlyph>
{
    public TrueTypeFont(TrueTypeFontHeader header, int key)
    {
        super(header, key);
    }
}
