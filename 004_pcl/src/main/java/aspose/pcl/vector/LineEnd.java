package aspose.pcl.vector;

/**
 * Line ends of LA kind 1 (codes 1 to 4).
 */
public enum LineEnd {
   BUTT,
   SQUARE,
   TRIANGULAR,
   ROUND
}
