package aspose.pcl.vector;

/**
 * Fill types with their HP-GL/2 FT numbers.
 */
public enum FillType {
   SOLID(1),
   HATCHING(3),
   CROSS_HATCH(4),
   SHADING(10),
   RASTER(11),
   PCL_CROSS_HATCH_PATTERN(21),
   PCL_USER_DEFINED(22);

   private final int value;

   FillType(int value) {
      this.value = value;
   }

   public int getValue() {
      return value;
   }
}
