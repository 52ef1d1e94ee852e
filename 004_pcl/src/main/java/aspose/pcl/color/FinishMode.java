package aspose.pcl.color;

/**
 * Finish modes of ESC *b#F, in code order.
 */
public enum FinishMode {
    MATTE,
    GLOSSY
}
