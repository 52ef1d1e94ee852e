/*
 * Describes a bitmap fill pattern: its size and pixel bytes are fixed at construction, while its
 * placement (origin, rotation, scale and mirroring) is changed later through setters. The byte
 * array is kept as passed, so later changes the caller makes to it show in the pattern.
 */
package aspose.pcl.document;

/**
 * A fill pattern given as a bitmap of width x height pixels, placed by its origin, rotation and
 * scale, and optionally mirrored.
 */
public class ImagePattern
{
    private final int width;
    private final int height;
    private final byte[] data;
    private float originX;
    private float originY;
    private float rotation;
    /**
     * Starts unscaled at 1; origin and rotation start at 0 and mirroring is off, so a new pattern
     * sits at the origin unrotated.
     */
    private float scale = 1;
    private boolean mirrored;

    public ImagePattern(int width, int height, byte[] data)
    {
        this.width = width;
        this.height = height;
        // The length of data is not checked here against width and height.
        this.data = data;
    }

    public int getWidth()
    {
        return width;
    }

    public int getHeight()
    {
        return height;
    }

    public byte[] getData()
    {
        return data;
    }

    public float getOriginX()
    {
        return originX;
    }

    public void setOriginX(float originX)
    {
        this.originX = originX;
    }

    public float getOriginY()
    {
        return originY;
    }

    public void setOriginY(float originY)
    {
        this.originY = originY;
    }

    public float getRotation()
    {
        return rotation;
    }

    public void setRotation(float rotation)
    {
        this.rotation = rotation;
    }

    public float getScale()
    {
        return scale;
    }

    public void setScale(float scale)
    {
        this.scale = scale;
    }

    public boolean isMirrored()
    {
        return mirrored;
    }

    public void setMirrored(boolean mirrored)
    {
        this.mirrored = mirrored;
    }
}
