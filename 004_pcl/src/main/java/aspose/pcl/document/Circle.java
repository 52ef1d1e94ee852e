/*
 * Holds a fixed circle shape: its centre (x, y) and diameter are set once by the constructor and
 * only read back.
 */
package aspose.pcl.document;

/**
 * A circle around (x, y) with the given diameter.
 */
public class Circle extends PathItem
{
    private final float x;
    private final float y;
    /**
     * This is the full width, not the radius: a diameter of 10 spans 5 on each side of the centre.
     */
    private final float diameter;

    public Circle(float x, float y, float diameter)
    {
        this.x = x;
        this.y = y;
        this.diameter = diameter;
    }

    public float getX()
    {
        return x;
    }

    public float getY()
    {
        return y;
    }

    public float getDiameter()
    {
        return diameter;
    }
}
