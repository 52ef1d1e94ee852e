package aspose.pcl.font;

/**
 * Maps the coded bytes of font and character descriptors to their meaning.
 */
public final class FontValues
{
    private static final String[] POSTURES = {"Upright", "Italic", "Alternate Italic", "Reserved"};
    private static final String[] APPEARANCE_WIDTHS = {"Normal", "Condensed", "Compressed", "Expanded"};
    private static final String[] PLACEMENTS = {"Normal", "Superior", "Inferior"};
    private static final String[] QUALITIES = {"Data Processing", "Near Letter Quality", "Letter Quality"};
    private static final String[] SERIF_STYLES = {"Sans Serif Square", "Sans Serif Round", "Serif Line",
        "Serif Triangle", "Serif Swath", "Serif Block", "Serif Bracket", "Rounded Bracket", "Flair Serif",
        "Script Nonconnecting", "Script Joining", "Script Calligraphic", "Script Broken Letter"};
    private static final String[] ORIENTATIONS = {"Portrait", "Landscape", "Reverse Portrait", "Reverse Landscape"};

    private FontValues()
    {
    }

    public static String toPosture(int value)
    {
        return POSTURES[value & 3];
    }

    public static String toAppearanceWidth(int value)
    {
        return APPEARANCE_WIDTHS[value & 3];
    }

    /**
     * The structure code (0 solid, 1 outline, 2 inline, 3 contour, ...).
     */
    public static int toStructure(int value)
    {
        return value;
    }

    /**
     * The style word's bits: posture (bits 0-1), width (bits 2-4) and structure (bits 5-9).
     */
    public static int toFontDescriptor(int value)
    {
        return value;
    }

    public static FontType toFontType(int value)
    {
        FontType[] types = FontType.values();
        return value >= 0 && value < types.length ? types[value] : null;
    }

    public static String toOrientation(int value)
    {
        return ORIENTATIONS[value & 3];
    }

    public static String toPlacement(int value)
    {
        int index = (byte)value;
        if (index == -1)
        {
            return PLACEMENTS[2];
        }
        return index == 1 ? PLACEMENTS[1] : PLACEMENTS[0];
    }

    public static String toQuality(int value)
    {
        return QUALITIES[Math.max(0, Math.min(2, value))];
    }

    /**
     * The low six bits give the serif style; the high two bits (64 sans serif, 128 serif) are
     * dropped.
     */
    public static String toSerifStyle(int value)
    {
        int style = value & 0x3F;
        return style < SERIF_STYLES.length ? SERIF_STYLES[style] : String.valueOf(style);
    }

    /**
     * The stroke weight as a signed value, -7 (ultra thin) to 7 (ultra black), 0 being medium.
     */
    public static int toStrokeWeight(int value)
    {
        return (byte)value;
    }

    /**
     * The width type as a signed value, -5 (ultra compressed) to 5 (extra expanded), 0 normal.
     */
    public static int toWidthType(int value)
    {
        return (byte)value;
    }

    /**
     * The symbol set value (number * 32 + letter - 64) as its PCL name, such as "8U" for 277.
     */
    public static String toSymbolSet(short value)
    {
        int code = value & 0xFFFF;
        return (code / 32) + String.valueOf((char)(code % 32 + 64));
    }

    public static CharacterClass toCharacterClass(int value)
    {
        for (CharacterClass characterClass : CharacterClass.values())
        {
            if (characterClass.getValue() == value)
            {
                return characterClass;
            }
        }
        return CharacterClass.BITMAP;
    }
}
