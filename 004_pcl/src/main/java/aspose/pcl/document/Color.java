/*
 * Holds a colour as three float components in a colour space, or a fill pattern in place of
 * components. Equality compares the components, the space and the pattern, while the hash uses
 * only the components, so colours differing only in space or pattern share a hash. clone is
 * shallow, so a copy shares its pattern object with the original.
 */
package aspose.pcl.document;

/**
 * A colour as three components (0..255 in RGB) in a colour space. In the Pattern space it
 * carries the fill pattern instead.
 */
public class Color implements Cloneable
{
    private float x;
    private float y;
    private float z;
    /**
     * A colour built from components alone counts as RGB until the space is set.
     */
    private PclColorSpaceType colorSpace = PclColorSpaceType.RGB;
    private Object pattern;

    public Color()
    {
    }

    public Color(int x, int y, int z)
    {
        // The int and short forms only widen to float; Color(255, 0, 0) stores 255.0f, 0.0f, 0.0f.
        this((float) x, (float) y, (float) z);
    }

    public Color(short x, short y, short z)
    {
        this((float) x, (float) y, (float) z);
    }

    public Color(float x, float y, float z)
    {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public float getX()
    {
        return x;
    }

    public float getY()
    {
        return y;
    }

    public float getZ()
    {
        return z;
    }

    public PclColorSpaceType getColorSpace()
    {
        return colorSpace;
    }

    public void setColorSpace(PclColorSpaceType colorSpace)
    {
        this.colorSpace = colorSpace;
    }

    /**
     * An ImagePattern, a ShadingPattern, a PclHatchingPattern or a PclCrossHatchPattern; null for
     * a plain colour.
     */
    public Object getPattern()
    {
        return pattern;
    }

    public void setPattern(ImagePattern pattern)
    {
        // Neither setPattern overload changes colorSpace; the caller sets Pattern separately.
        this.pattern = pattern;
    }

    public void setPattern(PclHatchingPattern pattern)
    {
        this.pattern = pattern;
    }

    @Override
    public Object clone()
    {
        try
        {
            // Fields are copied as they are, so the pattern object is shared, not duplicated.
            return super.clone();
        }
        catch (CloneNotSupportedException ex)
        {
            throw new IllegalStateException(ex);
        }
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (!(o instanceof Color))
            return false;
        Color other = (Color) o;
        return x == other.x && y == other.y && z == other.z && colorSpace == other.colorSpace
                && (pattern == null ? other.pattern == null : pattern.equals(other.pattern));
    }

    @Override
    public int hashCode()
    {
        // Weights the components by 31*31, 31 and 1, so swapping two components usually changes
        // the hash.
        return Float.floatToIntBits(x) * 31 * 31 + Float.floatToIntBits(y) * 31 + Float.floatToIntBits(z);
    }

    @Override
    public String toString()
    {
        // A pattern colour prints as its space and the pattern's class, e.g.
        // "Pattern(ImagePattern)"; otherwise components are rounded, so 127.6 prints as 128 in
        // "RGB(128,0,255)".
        if (pattern != null)
            return colorSpace + "(" + pattern.getClass().getSimpleName() + ")";
        return colorSpace + "(" + Math.round(x) + "," + Math.round(y) + "," + Math.round(z) + ")";
    }
}
