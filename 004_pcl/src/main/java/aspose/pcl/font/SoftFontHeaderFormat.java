package aspose.pcl.font;

/**
 * The font header format byte of a downloaded font descriptor, with the character format byte
 * that the characters of such a font carry.
 */
public enum SoftFontHeaderFormat
{
    BITMAP(0, 4),
    BITMAP_WITH_RESOLUTION(20, 4),
    INTELLIFONT_BOUND(10, 10),
    INTELLIFONT_UNBOUND(11, 10),
    TRUE_TYPE(15, 15);

    private final int value;
    private final int charFormat;

    SoftFontHeaderFormat(int value, int charFormat)
    {
        this.value = value;
        this.charFormat = charFormat;
    }

    public int getValue()
    {
        return value;
    }

    public int getCharFormat()
    {
        return charFormat;
    }
}
