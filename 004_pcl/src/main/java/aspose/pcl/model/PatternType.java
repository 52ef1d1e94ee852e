package aspose.pcl.model;

/**
 * Area fill patterns in the order of their PCL codes (ESC*c#P: 0 .. 5).
 */
public enum PatternType
{
    SOLID_BLACK,
    SOLID_WHITE,
    SHADING,
    CROSS_HATCH,
    USER_DEFINED,
    CURRENT
}
