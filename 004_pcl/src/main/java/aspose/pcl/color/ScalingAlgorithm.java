package aspose.pcl.color;

/**
 * Whether colour values out of range are scaled or clipped, in code order.
 */
public enum ScalingAlgorithm {
    SCALE,
    CLIP
}
