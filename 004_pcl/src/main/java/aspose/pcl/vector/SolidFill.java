package aspose.pcl.vector;

import aspose.pcl.document.Color;

/**
 * A solid fill: in the current colour (black until one is given), or solid white.
 */
public class SolidFill extends ImageFill {
   private final boolean white;

   public SolidFill() {
      this(false);
   }

   public SolidFill(boolean white) {
      super(FillType.SOLID);
      this.white = white;
      this.repeating = true;
   }

   @Override
   public Color getColor() {
      if (white) {
         return new Color(255, 255, 255);
      }
      return color != null ? color : new Color(0, 0, 0);
   }

   @Override
   public Color toPattern() {
      return getColor();
   }
}
