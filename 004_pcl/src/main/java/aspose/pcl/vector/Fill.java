package aspose.pcl.vector;

import aspose.pcl.document.Color;

import java.awt.geom.Point2D;

/**
 * Base of the fills: the fill type, the pattern reference point, rotation and scale, and the
 * colour the pattern is printed in.
 */
public abstract class Fill implements Paint {
   protected final FillType type;
   protected Point2D.Float origin = new Point2D.Float(0f, 0f);
   protected Point2D.Float offset = new Point2D.Float(0f, 0f);
   protected float rotation = 0;
   protected float scale = 1;
   protected Color color;
   private boolean autoSized;
   private boolean scaled;

   public Fill(FillType type) {
      this.type = type;
   }

   public Color getColor() {
      return color;
   }

   public void setColor(Color color) {
      this.color = color;
   }

   /**
    * The pattern reference point (ESC *p#R).
    */
   public void setOrigin(Point2D.Float origin) {
      this.origin = origin;
   }

   public void setRotation(float rotation) {
      this.rotation = rotation;
   }

   @Override
   public void setOffset(Point2D.Float offset) {
      this.offset = offset;
   }

   @Override
   public boolean isAutoSized() {
      return autoSized;
   }

   @Override
   public void setAutoSized(boolean autoSized) {
      this.autoSized = autoSized;
   }

   @Override
   public boolean isScaled() {
      return scaled;
   }

   @Override
   public void setScaled(boolean scaled) {
      this.scaled = scaled;
   }

   @Override
   public Color toPattern() {
      return getColor();
   }
}
