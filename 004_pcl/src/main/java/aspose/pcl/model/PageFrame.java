package aspose.pcl.model;

import java.awt.geom.Point2D;

/**
 * The physical page of a paper size in one orientation, in points: its extent, and the offsets
 * of the logical page (the area PCL positions in) from its left and top edges.
 */
public class PageFrame
{
    private final int id;
    private final int orientation;
    private final float width;
    private final float height;
    private final float spacing;
    private final float step;
    private int resolution = 300;

    /**
     * @param id the PCL paper size code
     * @param orientation the PCL orientation code (0 portrait .. 3 reverse landscape)
     * @param width the page width for this orientation
     * @param height the page height for this orientation
     * @param spacing the left offset of the logical page
     * @param step the top offset of the logical page
     */
    public PageFrame(int id, int orientation, float width, float height, float spacing, float step)
    {
        this.id = id;
        this.orientation = orientation;
        this.width = width;
        this.height = height;
        this.spacing = spacing;
        this.step = step;
    }

    public int getId()
    {
        return id;
    }

    public int getOrientation()
    {
        return orientation;
    }

    /** The right edge of the page. */
    public float getOffsetX()
    {
        return width;
    }

    /** The bottom edge of the page. */
    public float getOffsetY()
    {
        return height;
    }

    /** The page length that the default text length is measured from. */
    public float getExtentY()
    {
        return height;
    }

    /** The width of the logical page. */
    public float getWidth()
    {
        return width - 2 * spacing;
    }

    public float getHeight()
    {
        return height;
    }

    /** The left offset of the logical page. */
    public float getSpacing()
    {
        return spacing;
    }

    /** The top offset of the logical page. */
    public float getStep()
    {
        return step;
    }

    /** True for the landscape orientations, whose axes are swapped. */
    public boolean isVisible()
    {
        return orientation % 2 == 1;
    }

    /** True for the reversed orientations. */
    public boolean isOutline()
    {
        return orientation > 1;
    }

    /** The PCL units per inch that positions on this page are counted in. */
    public int getResolution()
    {
        return resolution;
    }

    public int getDpi()
    {
        return resolution;
    }

    /** The page width and height. */
    public Point2D.Float getPageSize()
    {
        return new Point2D.Float(width, height);
    }

    /**
     * A copy of this frame counted in the given units per inch.
     */
    public PageFrame scale(int resolution)
    {
        PageFrame copy = new PageFrame(id, orientation, width, height, spacing, step);
        copy.resolution = resolution;
        return copy;
    }
}
