/*
 * Describes a parallel-line fill: spacing, line weight and density are fixed at construction,
 * while the offset and scale that place the lines can be changed later. The cross-hatch subclass
 * passes the same three values through and adds no fields of its own.
 */
package aspose.pcl.document;

/**
 * A pattern of parallel lines: their spacing, line weight and density (or angle), placed by an
 * offset and scale.
 */
public class PclHatchingPattern
{
    private final float spacing;
    private final float lineWeight;
    private final float density;
    private float offsetX;
    private float offsetY;
    /**
     * Starts at 1 and the offsets at 0, so a new pattern is drawn unshifted and unscaled until it
     * is placed.
     */
    private float patternScale = 1;

    public PclHatchingPattern(float spacing, float lineWeight, float density)
    {
        this.spacing = spacing;
        this.lineWeight = lineWeight;
        this.density = density;
    }

    public float getSpacing()
    {
        return spacing;
    }

    public float getLineWeight()
    {
        return lineWeight;
    }

    public float getDensity()
    {
        return density;
    }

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

    public float getPatternScale()
    {
        return patternScale;
    }

    public void setPatternScale(float patternScale)
    {
        this.patternScale = patternScale;
    }
}
