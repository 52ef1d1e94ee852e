package aspose.pcl.document;

/**
 * Colour spaces, in the order of their PCL codes (0 RGB ... 4 luminance-chrominance); Pattern
 * marks a colour that is a fill pattern.
 */
public enum PclColorSpaceType
{
    RGB,
    CMY,
    Colorimetric_RGB,
    CIE_Lab,
    Luminance_Chrominance,
    Pattern
}
