package aspose.pcl.document;

/**
 * A shading (grey level) fill pattern with its bitmap.
 */
public class ShadingPattern extends ImagePattern
{
    private final int level;

    public ShadingPattern(int level, int width, int height, byte[] data)
    {
        super(width, height, data);
        this.level = level;
    }

    public int getLevel()
    {
        return level;
    }
}
