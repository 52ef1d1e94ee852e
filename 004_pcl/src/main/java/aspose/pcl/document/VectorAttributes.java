/*
 * Keeps a shape's drawing settings as plain fields behind getter and setter pairs. No setter
 * checks, converts or copies its value, so each getter returns exactly what was last set.
 */
package aspose.pcl.document;


/**
 * How a shape is drawn: stroke colour and width, dashes, and whether and how it is filled.
 */
public class VectorAttributes
{
    private Color color;
    private float lineWidth;
    /**
     * Stored by reference: setDashes keeps the caller's array and getDashes hands back that same
     * array, so a later change to it shows here too.
     */
    private float[] dashes;
    private boolean filled;
    /**
     * Starts true while filled starts false, so a new shape has its outline drawn and no fill
     * until a setter says otherwise.
     */
    private boolean stroked = true;
    private Color fillColor;
    /**
     * Any string is accepted here, and nothing in this class checks it.
     */
    private String fillMethod;
    private float offsetX;
    private float offsetY;
    private int spacing;

    public Color getColor()
    {
        return color;
    }

    public void setColor(Color color)
    {
        this.color = color;
    }

    public float getLineWidth()
    {
        return lineWidth;
    }

    public void setLineWidth(float lineWidth)
    {
        this.lineWidth = lineWidth;
    }

    public float[] getDashes()
    {
        return dashes;
    }

    public void setDashes(float[] dashes)
    {
        this.dashes = dashes;
    }

    public boolean isFilled()
    {
        return filled;
    }

    public void setFilled(boolean filled)
    {
        this.filled = filled;
    }

    public boolean isStroked()
    {
        return stroked;
    }

    public void setStroked(boolean stroked)
    {
        this.stroked = stroked;
    }

    public Color getFillColor()
    {
        return fillColor;
    }

    public void setFillColor(Color fillColor)
    {
        this.fillColor = fillColor;
    }

    public String getFillMethod()
    {
        return fillMethod;
    }

    public void setFillMethod(String fillMethod)
    {
        this.fillMethod = fillMethod;
    }

    public float getOffsetX()
    {
        return offsetX;
    }

    public void setOffsetX(float offsetX)
    {
        this.offsetX = offsetX;
    }

    public float getOffsetY()
    {
        return offsetY;
    }

    public void setOffsetY(float offsetY)
    {
        this.offsetY = offsetY;
    }

    public int getSpacing()
    {
        return spacing;
    }

    public void setSpacing(int spacing)
    {
        this.spacing = spacing;
    }
}
