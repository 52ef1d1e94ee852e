package aspose.pcl.vector;

/**
 * Label text paths of DV, in code order.
 */
public enum TextPath {
   RIGHT,
   DOWN,
   LEFT,
   UP
}
