package aspose.pcl.font;

/**
 * The class byte of a character descriptor.
 */
public enum CharacterClass
{
    BITMAP(1),
    BITMAP_COMPRESSED(2),
    CONTOUR(3),
    COMPOUND_CONTOUR(4),
    TRUE_TYPE(15);

    private final int value;

    CharacterClass(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }
}
