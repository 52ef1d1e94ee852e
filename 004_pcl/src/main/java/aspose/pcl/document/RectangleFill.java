package aspose.pcl.document;

/**
 * The fill of a rectangle: a colour, which may carry a pattern, and whether it repeats as tiles.
 */
public class RectangleFill
{
    private Color color;
    private boolean repeating;

    public Color getColor()
    {
        return color;
    }

    public void setColor(Color color)
    {
        this.color = color;
    }

    public boolean isRepeating()
    {
        return repeating;
    }

    public void setRepeating(boolean repeating)
    {
        this.repeating = repeating;
    }
}
