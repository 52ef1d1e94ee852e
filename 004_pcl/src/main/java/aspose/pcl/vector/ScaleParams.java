/*
 * Bundles a set of scaling points with a ScalingType and width and height percentages, which
 * default to Anisotropic and 50 percent each. The class has no setters. equals and hashCode
 * compare the same four fields by value, with the points array compared by content, so two
 * instances built from equal arrays are equal.
 */
package aspose.pcl.vector;

import java.util.Arrays;

public class ScaleParams {
   private float[] points;
   private ScalingType scaling;
   private float widthPercent;
   private float heightPercent;

   public ScaleParams(float[] points, ScalingType scaling) {
      // Defaults are set first, and a null scaling keeps Anisotropic.
      this.scaling = ScalingType.Anisotropic;
      this.widthPercent = 50.0F;
      this.heightPercent = 50.0F;
      this.points = points;
      if (scaling != null) {
         this.scaling = scaling;
      }

   }

   public ScaleParams(float[] points, ScalingType scaling, float widthPercent, float heightPercent) {
      this.scaling = ScalingType.Anisotropic;
      this.widthPercent = 50.0F;
      this.heightPercent = 50.0F;
      this.points = points;
      if (scaling != null) {
         this.scaling = scaling;
      }

      // Any percent above -1 replaces the default, so 0 is kept, while -1 or less leaves 50.
      if (widthPercent > -1.0F) {
         this.widthPercent = widthPercent;
      }

      if (heightPercent > -1.0F) {
         this.heightPercent = heightPercent;
      }

   }

   public float[] getPoints() {
      return this.points;
   }

   public ScalingType getScaling() {
      return this.scaling;
   }

   public float getWidthPercent() {
      return this.widthPercent;
   }

   public float getHeightPercent() {
      return this.heightPercent;
   }

   @Override
   public Object clone() {
      // The copy shares the same points array, since the constructor stores the reference it is
      // given.
      return new ScaleParams(this.points, this.scaling, this.widthPercent, this.heightPercent);
   }

   @Override
   public int hashCode() {
      int result = 1;
      // Hashes the same fields that equals checks, using float bit patterns, so 0.0 and -0.0
      // differ and NaN matches NaN in both methods.
      int result1 = 31 * result + Float.floatToIntBits(this.heightPercent);
      result1 = 31 * result1 + Arrays.hashCode(this.points);
      result1 = 31 * result1 + Float.floatToIntBits(this.widthPercent);
      result1 = 31 * result1 + (this.scaling == null ? 0 : this.scaling.hashCode());
      return result1;
   }

   @Override
   public boolean equals(Object obj) {
      if (this == obj) {
         return true;
      } else if (obj == null) {
         return false;
      } else if (this.getClass() != obj.getClass()) {
         return false;
      } else {
         ScaleParams other = (ScaleParams)obj;
         if (Float.floatToIntBits(this.heightPercent) != Float.floatToIntBits(other.heightPercent)) {
            return false;
         } else if (!Arrays.equals(this.points, other.points)) {
            return false;
         } else if (Float.floatToIntBits(this.widthPercent) != Float.floatToIntBits(other.widthPercent)) {
            return false;
         } else {
            // Scaling values are compared by reference.
            return this.scaling == other.scaling;
         }
      }
   }
}
