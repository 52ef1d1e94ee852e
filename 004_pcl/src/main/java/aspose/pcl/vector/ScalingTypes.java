package aspose.pcl.vector;

/**
 * Looks up a scaling type by its SC code.
 */
public final class ScalingTypes {
   private ScalingTypes() {
   }

   /**
    * Unknown codes give Anisotropic.
    */
   public static ScalingType fromOrdinal(int ordinal) {
      ScalingType[] types = ScalingType.values();
      return ordinal >= 0 && ordinal < types.length ? types[ordinal] : ScalingType.Anisotropic;
   }
}
