package aspose.pcl.document;

/**
 * A circular arc around (x, y) from the start angle to the end angle, in degrees.
 */
public class Arc extends Segment
{
    private final float x;
    private final float y;
    private final float radius;
    private final float startAngle;
    private final float endAngle;

    public Arc(float x, float y, float radius, float startAngle, float endAngle)
    {
        this.x = x;
        this.y = y;
        this.radius = radius;
        this.startAngle = startAngle;
        this.endAngle = endAngle;
    }

    public float getX()
    {
        return x;
    }

    public float getY()
    {
        return y;
    }

    public float getRadius()
    {
        return radius;
    }

    public float getStartAngle()
    {
        return startAngle;
    }

    public float getEndAngle()
    {
        return endAngle;
    }

    /**
     * The point the arc starts at.
     */
    public float[] getStart()
    {
        double angle = Math.toRadians(startAngle);
        return new float[] { (float) (x + radius * Math.cos(angle)), (float) (y + radius * Math.sin(angle)) };
    }
}
