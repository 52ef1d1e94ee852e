/*
 * Holds a rectangle shape whose position and size are fixed at construction; its fill's colour and
 * tiling are set afterwards through getFill.
 */
package aspose.pcl.document;

/**
 * A rectangle with its fill.
 */
public class FillRectangle extends VectorObject
{
    private final float x;
    private final float y;
    private final float width;
    private final float height;
    /**
     * Each rectangle gets its own fill, whose colour stays null until it is set.
     */
    private final RectangleFill fill = new RectangleFill();

    public FillRectangle(float x, float y, float width, float height)
    {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public float getX()
    {
        return x;
    }

    public float getY()
    {
        return y;
    }

    public float getWidth()
    {
        return width;
    }

    public float getHeight()
    {
        return height;
    }

    public RectangleFill getFill()
    {
        return fill;
    }
}
