package aspose.pcl.vector;

/**
 * Scaling types of SC, in their code order.
 */
public enum ScalingType {
   Anisotropic,
   Isotropic,
   PointFactor
}
