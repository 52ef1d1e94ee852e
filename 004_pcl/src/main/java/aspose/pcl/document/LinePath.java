package aspose.pcl.document;

/**
 * A polyline through the points x0, y0, x1, y1, ...
 */
public class LinePath extends Segment
{
    private final float[] points;

    public LinePath(float[] points)
    {
        this.points = points;
    }

    public float[] getPoints()
    {
        return points;
    }
}
