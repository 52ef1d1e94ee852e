package aspose.pcl.font;

/**
 * The header of a bitmap soft font; format 20 adds the design resolution.
 */
public class BitmapFontHeader extends SoftFontHeader
{
    private short xResolution = 300;
    private short yResolution = 300;

    public BitmapFontHeader(SoftFontHeaderFormat headerFormat)
    {
        super(headerFormat);
    }

    public void setXResolution(short xResolution)
    {
        this.xResolution = xResolution;
    }

    public void setYResolution(short yResolution)
    {
        this.yResolution = yResolution;
    }
}
