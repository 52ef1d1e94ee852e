package aspose.pcl.document;

/**
 * A label of a vector page: text at a point, in a font.
 */
public class TextElement extends DocumentPage
{
    private final String text;
    private final float x;
    private final float y;
    private final FontSpec font;

    public TextElement(String text, float x, float y, FontSpec font)
    {
        this.text = text;
        this.x = x;
        this.y = y;
        this.font = font;
    }

    public String getText()
    {
        return text;
    }

    public float getX()
    {
        return x;
    }

    public float getY()
    {
        return y;
    }

    public FontSpec getFont()
    {
        return font;
    }
}
