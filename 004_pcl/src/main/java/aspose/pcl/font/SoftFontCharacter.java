package aspose.pcl.font;

/**
 * A character downloaded into a soft font (ESC (s#W), loaded in one or more parts.
 */
public abstract class SoftFontCharacter
{
    private final SoftFontHeaderFormat format;
    private int charCode;
    private int loadedLength;

    protected SoftFontCharacter(SoftFontHeaderFormat format)
    {
        this.format = format;
    }

    public void setCharCode(int charCode)
    {
        this.charCode = charCode;
    }

    public int getLoadedLength()
    {
        return loadedLength;
    }

    public void setLoadedLength(int loadedLength)
    {
        this.loadedLength = loadedLength;
    }

    /**
     * True once all the character's data has been loaded.
     */
    public abstract boolean isComplete();
}
