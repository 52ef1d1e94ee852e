package za.co.dorvilor.easyscan.bean;

/**
 * The scan settings a caller may choose: resolution in DPI (0 keeps the default), colour
 * ("BW" for black and white, anything else colour) and orientation ("LANDSCAPE" or portrait).
 */
public class DocSettings
{
    private int resolution;
    private String colorSettings;
    private String orientation;

    public int getResolution()
    {
        return resolution;
    }

    public void setResolution(int resolution)
    {
        this.resolution = resolution;
    }

    public String getColorSettings()
    {
        return colorSettings;
    }

    public void setColorSettings(String colorSettings)
    {
        this.colorSettings = colorSettings;
    }

    public String getOrientation()
    {
        return orientation;
    }

    public void setOrientation(String orientation)
    {
        this.orientation = orientation;
    }
}
