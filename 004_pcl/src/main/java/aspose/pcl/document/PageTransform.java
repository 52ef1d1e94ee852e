package aspose.pcl.document;

/**
 * Maps a vector page's own coordinates onto the sheet: the start point, the scale of each axis
 * and the rotation in degrees.
 */
public class PageTransform
{
    private float startX;
    private float startY;
    private float scaleX = 1;
    private float scaleY = 1;
    private int rotation;

    public float getStartX()
    {
        return startX;
    }

    public void setStartX(float startX)
    {
        this.startX = startX;
    }

    public float getStartY()
    {
        return startY;
    }

    public void setStartY(float startY)
    {
        this.startY = startY;
    }

    public float getScaleX()
    {
        return scaleX;
    }

    public void setScaleX(float scaleX)
    {
        this.scaleX = scaleX;
    }

    public float getScaleY()
    {
        return scaleY;
    }

    public void setScaleY(float scaleY)
    {
        this.scaleY = scaleY;
    }

    public int getRotation()
    {
        return rotation;
    }

    public void setRotation(int rotation)
    {
        this.rotation = rotation;
    }
}
