package aspose.pcl.color;

/**
 * Pixel encoding modes of ESC *v#W, in code order.
 */
public enum PixelEncodingMode {
    INDEXED_BY_PLANE,
    INDEXED_BY_PIXEL,
    DIRECT_BY_PLANE,
    DIRECT_BY_PIXEL
}
