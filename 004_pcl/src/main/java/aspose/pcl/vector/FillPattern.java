package aspose.pcl.vector;

/**
 * The line attributes of LA (ends, joins, miter limit) and the pattern placement applied to each
 * shape.
 */
public class FillPattern {
   private LineEnd lineEnd = LineEnd.BUTT;
   private LineJoin lineJoin = LineJoin.MITERED;
   private float miterLimit = 5;
   private float offsetX = 0;
   private float offsetY = 0;
   private int spacing = 0;

   /**
    * Back to the defaults: butt ends, mitered joins, miter limit 5.
    */
   public void reset() {
      lineEnd = LineEnd.BUTT;
      lineJoin = LineJoin.MITERED;
      miterLimit = 5;
   }

   public void setLineEnd(LineEnd lineEnd) {
      this.lineEnd = lineEnd;
   }

   public void setLineJoin(LineJoin lineJoin) {
      this.lineJoin = lineJoin;
   }

   public void setMiterLimit(float miterLimit) {
      this.miterLimit = miterLimit;
   }

   public float getOffsetX() {
      return offsetX;
   }

   public float getOffsetY() {
      return offsetY;
   }

   public int getSpacing() {
      return spacing;
   }
}
