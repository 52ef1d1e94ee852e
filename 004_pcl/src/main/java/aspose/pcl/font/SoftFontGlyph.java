/*
 * Holds one downloaded bitmap character. Setters fill in its placement values and data, and
 * isComplete checks that as many bytes have been loaded as the data array holds.
 */
package aspose.pcl.font;

/**
 * A bitmap character: its cell placement and its rows of bits, each row padded to a byte.
 */
public class SoftFontGlyph extends SoftFontCharacter
{
    /**
     * Starts as BITMAP, the same class FontValues.toCharacterClass falls back to for an unknown
     * byte.
     */
    private CharacterClass characterClass = CharacterClass.BITMAP;
    private String orientation;
    private short leftOffset;
    private short topOffset;
    private short width;
    private short height;
    private short deltaX;
    private byte[] data;

    public SoftFontGlyph(SoftFontHeaderFormat format)
    {
        super(format);
    }

    public CharacterClass getCharacterClass()
    {
        return characterClass;
    }

    public void setCharacterClass(CharacterClass characterClass)
    {
        this.characterClass = characterClass;
    }

    public void setOrientation(String orientation)
    {
        this.orientation = orientation;
    }

    public void setLeftOffset(short leftOffset)
    {
        this.leftOffset = leftOffset;
    }

    public void setTopOffset(short topOffset)
    {
        this.topOffset = topOffset;
    }

    public int getWidth()
    {
        return width;
    }

    public void setWidth(short width)
    {
        this.width = width;
    }

    public int getHeight()
    {
        return height;
    }

    public void setHeight(short height)
    {
        this.height = height;
    }

    public void setDeltaX(short deltaX)
    {
        this.deltaX = deltaX;
    }

    /**
     * The escapement in quarter dots.
     */
    public float getAdvance()
    {
        // Returns deltaX unchanged, only widened to float.
        return deltaX;
    }

    public byte[] getData()
    {
        return data;
    }

    public void setData(byte[] data)
    {
        this.data = data;
    }

    @Override
    public boolean isComplete()
    {
        // False while data is null. For a 40-byte array, a loaded length of 24 gives false, and a
        // later part that brings it to 40 or more gives true.
        return data != null && getLoadedLength() >= data.length;
    }
}
