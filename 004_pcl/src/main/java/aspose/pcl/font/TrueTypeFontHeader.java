/*
 * Extends the soft font header with TrueType values and raw byte segments, each set through its
 * own setter. The whole segmented data and the separate segments are stored apart, and nothing
 * here links one to the other.
 */
package aspose.pcl.font;

/**
 * The header of a TrueType soft font (format 15) with its segmented data.
 */
public class TrueTypeFontHeader extends SoftFontHeader
{
    private short scaleFactor;
    private short variety;
    private short checksum;
    /**
     * Each byte array is kept by reference as given, with no length check, and stays null until
     * its setter runs.
     */
    private byte[] segmentedData;
    private byte[] ccSegment;
    private byte[] cpSegment;
    private byte[] gtSegment;
    private byte[] paSegment;
    private byte[] xzSegment;

    public TrueTypeFontHeader(SoftFontHeaderFormat headerFormat)
    {
        super(headerFormat);
    }

    public void setScaleFactor(short scaleFactor)
    {
        this.scaleFactor = scaleFactor;
    }

    public void setVariety(short variety)
    {
        this.variety = variety;
    }

    public void setChecksum(short checksum)
    {
        this.checksum = checksum;
    }

    public void setSegmentedData(byte[] segmentedData)
    {
        this.segmentedData = segmentedData;
    }

    public void setGtSegment(byte[] gtSegment)
    {
        this.gtSegment = gtSegment;
    }

    public void setCcSegment(byte[] ccSegment)
    {
        this.ccSegment = ccSegment;
    }

    public void setCpSegment(byte[] cpSegment)
    {
        this.cpSegment = cpSegment;
    }

    public void setPaSegment(byte[] paSegment)
    {
        this.paSegment = paSegment;
    }

    public void setXzSegment(byte[] xzSegment)
    {
        this.xzSegment = xzSegment;
    }
}
