package aspose.pcl.vector;

/**
 * How a polygon is filled (FP): even-odd (0) or non-zero winding (1).
 */
public enum FillMethod {
   EVEN_ODD,
   NON_ZERO_WINDING
}
