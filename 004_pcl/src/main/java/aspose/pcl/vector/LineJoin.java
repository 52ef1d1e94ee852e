package aspose.pcl.vector;

/**
 * Line joins of LA kind 2 (codes 1 to 6).
 */
public enum LineJoin {
   MITERED,
   MITERED_BEVELED,
   TRIANGULAR,
   ROUND,
   BEVELED,
   NO_JOIN
}
