package aspose.pcl.vector;

/**
 * Line feed directions of DV, in code order.
 */
public enum LineFeedDirection {
   NORMAL,
   REVERSE
}
