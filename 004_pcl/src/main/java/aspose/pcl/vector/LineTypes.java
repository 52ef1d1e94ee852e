package aspose.pcl.vector;

import aspose.pcl.render.LayoutUtils;

import java.util.Arrays;

/**
 * A line type (LT): its number, pattern length and whether that length is relative to the
 * P1-P2 diagonal. The dash patterns of types 1 to 8 (negative types use the same ones) are kept
 * in a table that UL can redefine.
 */
public class LineTypes implements Cloneable {
   /**
    * Default patterns: alternating dash and gap lengths in percent of the pattern length.
    */
   private static final float[][] DEFAULTS = {
         {0, 100},
         {50, 50},
         {70, 30},
         {80, 10, 0, 10},
         {70, 10, 10, 10},
         {50, 10, 10, 10, 10, 10},
         {70, 10, 0, 10, 0, 10},
         {50, 10, 0, 10, 10, 10, 0, 10}
   };

   private static float[][] patterns;

   private int type;
   private float patternLength = 4;
   private boolean relative = true;

   public LineTypes(int type) {
      this.type = type;
   }

   /**
    * Fills the pattern table with the defaults unless it is already set up.
    */
   public static synchronized void initialize() {
      if (patterns == null) {
         reset();
      }
   }

   /**
    * UL without arguments: every line type gets its default pattern back.
    */
   public static synchronized void reset() {
      patterns = new float[DEFAULTS.length][];
      for (int idx = 0; idx < DEFAULTS.length; ++idx) {
         patterns[idx] = DEFAULTS[idx].clone();
      }
   }

   /**
    * UL with only a line type: that type gets its default pattern back.
    */
   public static synchronized void select(int type) {
      initialize();
      int idx = Math.abs(type) - 1;
      patterns[idx] = DEFAULTS[idx].clone();
   }

   /**
    * UL with gap and dash lengths: redefines the pattern of the line type, normalised to 100.
    */
   public static synchronized void select(int type, float[] lengths) {
      initialize();
      float total = 0;
      for (float length : lengths) {
         total += length;
      }
      if (total <= 0) {
         return;
      }
      float[] pattern = new float[lengths.length];
      for (int idx = 0; idx < lengths.length; ++idx) {
         pattern[idx] = lengths[idx] * 100 / total;
      }
      patterns[Math.abs(type) - 1] = pattern;
   }

   public int getCode() {
      return type;
   }

   public void setType(int type) {
      this.type = type;
   }

   /**
    * Negative for the adaptive types, which fit whole patterns into each line.
    */
   public int getMode() {
      return type < 0 ? -1 : 1;
   }

   public void setPatternLength(float patternLength) {
      this.patternLength = patternLength;
   }

   public void setRelative(boolean relative) {
      this.relative = relative;
   }

   /**
    * The dash and gap lengths in user units: the pattern length is a percentage of the diagonal
    * when relative, else millimetres; unit is the device size of one user unit. Line type 0 and
    * unknown types give null (solid).
    */
   public float[] scale(float diagonal, float unit) {
      initialize();
      int idx = Math.abs(type) - 1;
      if (idx < 0 || idx >= patterns.length) {
         return null;
      }
      float length = relative ? diagonal * patternLength / 100 : LayoutUtils.mmToPoints(patternLength);
      float[] pattern = patterns[idx];
      float[] dashes = Arrays.copyOf(pattern, pattern.length);
      for (int i = 0; i < dashes.length; ++i) {
         dashes[i] = pattern[i] * length / 100 / unit;
      }
      return dashes;
   }

   @Override
   public Object clone() {
      LineTypes copy = new LineTypes(type);
      copy.patternLength = patternLength;
      copy.relative = relative;
      return copy;
   }
}
