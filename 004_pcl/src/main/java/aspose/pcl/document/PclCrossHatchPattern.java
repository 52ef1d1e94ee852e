package aspose.pcl.document;

/**
 * Parallel lines crossed by a second set at right angles.
 */
public class PclCrossHatchPattern extends PclHatchingPattern
{
    public PclCrossHatchPattern(float spacing, float lineWeight, float density)
    {
        super(spacing, lineWeight, density);
    }
}
