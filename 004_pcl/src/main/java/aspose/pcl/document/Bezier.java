package aspose.pcl.document;

/**
 * Cubic Bezier curves: a start point followed by three points (two controls and an end) per
 * curve.
 */
public class Bezier extends Segment
{
    private final float[] points;

    public Bezier(float[] points)
    {
        this.points = points;
    }

    public float[] getPoints()
    {
        return points;
    }
}
