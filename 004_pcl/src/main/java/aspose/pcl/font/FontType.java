/*
 * Lists font types in the order FontValues.toFontType indexes them. The byte value picks the
 * constant by position, so reordering the constants changes that mapping.
 */
package aspose.pcl.font;

/**
 * The font type byte of a font header: which character codes are printable.
 */
public enum FontType
{
    BOUND_7BIT(new int[] {32}, new int[] {127}, new int[0]),
    BOUND_8BIT(new int[] {32, 160}, new int[] {127, 255}, new int[0]),
    PC8(new int[] {0}, new int[] {255}, new int[] {0, 7, 8, 9, 10, 11, 12, 13, 14, 15, 27}),
    UNBOUND_16BIT(new int[] {0}, new int[] {65535}, new int[] {0, 7, 8, 9, 10, 11, 12, 13, 14, 15, 27});

    private final int[] firstCodes;
    private final int[] lastCodes;
    private final int[] unprintableCodes;

    FontType(int[] firstCodes, int[] lastCodes, int[] unprintableCodes)
    {
        this.firstCodes = firstCodes;
        this.lastCodes = lastCodes;
        this.unprintableCodes = unprintableCodes;
    }

    /**
     * Each getter returns a clone, so a caller can change the array it gets without touching the
     * shared constant's data.
     */
    public int[] getFirstCodes()
    {
        return firstCodes.clone();
    }

    public int[] getLastCodes()
    {
        return lastCodes.clone();
    }

    public int[] getUnprintableCodes()
    {
        return unprintableCodes.clone();
    }
}
