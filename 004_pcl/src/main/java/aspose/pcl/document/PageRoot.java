package aspose.pcl.document;

/**
 * The frame of a sheet: the page extent the element coordinates are placed in, in points.
 */
public class PageRoot
{
    private float offsetX;
    private float offsetY;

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
}
