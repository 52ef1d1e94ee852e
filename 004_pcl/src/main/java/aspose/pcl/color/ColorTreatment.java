package aspose.pcl.color;

/**
 * Colour treatment values of the configure image data command, in code order.
 */
public enum ColorTreatment {
    NO_ADJUSTMENT,
    VIVID_GRAPHICS
}
