/*
 * An ImageFill of type SHADING with a level, 100 unless one is given. getColor turns it into a
 * solid colour, into null, or into a ShadingPattern carrying the level, size, pixels and
 * transform.
 */
package aspose.pcl.vector;

import aspose.pcl.document.Color;
import aspose.pcl.document.PclColorSpaceType;
import aspose.pcl.document.ShadingPattern;

public class ShadingFill extends ImageFill {
   private int level = 100;

   public ShadingFill() {
      super(FillType.SHADING);
   }

   public ShadingFill(int level) {
      super(FillType.SHADING);
      this.level = level;
   }

   @Override
   public Color getColor() {
      Color color = new Color();
      color.setColorSpace(PclColorSpaceType.Pattern);
      // Repeating is checked first, so a repeating fill gives a solid colour even with no pixels;
      // any other fill without pixels gives null.
      if (this.repeating) {
         SolidFill uniform = new SolidFill();
         return uniform.getColor();
      } else if (this.pixels == null) {
         return null;
      } else {
         ShadingPattern ip = new ShadingPattern(this.level, this.width, this.height, this.pixels);
         ip.setOriginX(this.origin.x);
         ip.setOriginY(this.origin.y);
         ip.setRotation(this.rotation);
         ip.setScale(this.scale);
         ip.setMirrored(this.mirrored);
         color.setPattern(ip);
         return color;
      }
   }
}
