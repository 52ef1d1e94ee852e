package aspose.pcl.vector;

import aspose.pcl.document.Color;

/**
 * A line pattern fill (hatching or cross-hatching): line spacing, line weight and density.
 */
public abstract class PatternFill extends Fill {
   protected float spacing;
   protected float lineWeight;
   protected float density;

   public PatternFill(FillType type) {
      super(type);
   }

   public float getLineWeight() {
      return lineWeight;
   }

   public void setLineWeight(float lineWeight) {
      this.lineWeight = lineWeight;
   }

   public void setSpacing(float spacing) {
      this.spacing = spacing;
   }

   @Override
   public abstract Color toPattern();
}
