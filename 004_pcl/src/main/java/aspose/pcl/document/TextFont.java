package aspose.pcl.document;

/**
 * The font of a paragraph as it was when the text was written: a copy, so later font changes of
 * the writer leave printed text as it is.
 */
public class TextFont
{
    private final String name;
    private final float pointSize;
    private final int style;
    private final float pitch;
    private boolean underline;
    private Color color;

    public TextFont(String name, float pointSize, int style, float pitch, boolean underline)
    {
        this.name = name;
        this.pointSize = pointSize;
        this.style = style;
        this.pitch = pitch;
        this.underline = underline;
    }

    public String getName()
    {
        return name;
    }

    public float getPointSize()
    {
        return pointSize;
    }

    /**
     * java.awt style bits: 1 bold, 2 italic.
     */
    public int getStyle()
    {
        return style;
    }

    /**
     * The height of a line of this font in points.
     */
    public float getPitch()
    {
        return pitch;
    }

    public boolean hasUnderline()
    {
        return underline;
    }

    public void setUnderline(boolean underline)
    {
        this.underline = underline;
    }

    public Color getColor()
    {
        return color;
    }

    public void setColor(Color color)
    {
        this.color = color;
    }
}
