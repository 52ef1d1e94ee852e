package aspose.pcl.model;

/**
 * Logical page orientations in the order of their PCL codes (ESC&l#O: 0 .. 3).
 */
public enum PageOrientation
{
    PORTRAIT,
    LANDSCAPE,
    REVERSE_PORTRAIT,
    REVERSE_LANDSCAPE
}
