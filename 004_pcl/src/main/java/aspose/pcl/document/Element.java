package aspose.pcl.document;

/**
 * Something placed on a sheet, with its position and size in points.
 */
public class Element implements Cloneable
{
    private float x;
    private float y;
    private float width;
    private float height;

    public float getX()
    {
        return x;
    }

    public void setX(float x)
    {
        this.x = x;
    }

    public float getY()
    {
        return y;
    }

    public void setY(float y)
    {
        this.y = y;
    }

    public float getWidth()
    {
        return width;
    }

    public void setWidth(float width)
    {
        this.width = width;
    }

    public float getHeight()
    {
        return height;
    }

    public void setHeight(float height)
    {
        this.height = height;
    }

    /**
     * Only a text block can mark the start of a section.
     */
    public boolean isSectionStart()
    {
        return false;
    }

    @Override
    public Object clone()
    {
        try
        {
            return super.clone();
        }
        catch (CloneNotSupportedException ex)
        {
            throw new IllegalStateException(ex);
        }
    }
}
