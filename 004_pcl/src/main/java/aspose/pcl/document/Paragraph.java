package aspose.pcl.document;

/**
 * A run of text with the font it is printed in. The text of a section marker is null.
 */
public class Paragraph
{
    private String text;
    private TextFont font;

    public Paragraph()
    {
    }

    public Paragraph(String text)
    {
        this.text = text;
    }

    public String getText()
    {
        return text;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public TextFont getFont()
    {
        return font;
    }

    public void setFont(TextFont font)
    {
        this.font = font;
    }
}
