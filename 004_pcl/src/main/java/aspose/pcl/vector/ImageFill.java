/*
 * Holds a raster pattern fill, made of a kind number, a pixel width and height and the pixel
 * bytes, and turns it into a pattern colour. getColor combines these with the origin, rotation and
 * scale that the Fill base class carries and with the mirrored flag. The repeating and smooth
 * flags are stored here; of the two, only repeating is read, and only by ShadingFill.
 */
package aspose.pcl.vector;

import aspose.pcl.document.Color;
import aspose.pcl.document.ImagePattern;
import aspose.pcl.document.PclColorSpaceType;

public class ImageFill extends Fill {
   protected int kind;
   protected int width;
   protected int height;
   protected byte[] pixels;
   /**
    * ShadingFill returns a solid colour when this is set; ImageFill's own getColor does not read
    * it.
    */
   protected boolean repeating;
   private boolean smooth = false;
   protected boolean mirrored = false;

   public ImageFill(FillType type) {
      super(type);
   }

   public ImageFill(FillType type, int index) {
      super(type);
      this.kind = index;
   }

   public ImageFill(FillType type, int index, int width, int height, byte[] buffer) {
      super(type);
      this.kind = index;
      this.width = width;
      this.height = height;
      this.pixels = buffer;
   }

   @Override
   public Color getColor() {
      // A new Color and ImagePattern are built on every call, so setter calls made in between show
      // up in the next result.
      Color color = new Color();
      color.setColorSpace(PclColorSpaceType.Pattern);
      ImagePattern ip = new ImagePattern(this.width, this.height, this.pixels);
      ip.setOriginX(this.origin.x);
      ip.setOriginY(this.origin.y);
      ip.setRotation(this.rotation);
      ip.setScale(this.scale);
      ip.setMirrored(this.mirrored);
      color.setPattern(ip);
      return color;
   }

   public int getKind() {
      return this.kind;
   }

   public void setWidth(int width) {
      this.width = width;
   }

   public void setHeight(int height) {
      this.height = height;
   }

   public void setPixels(byte[] pixels) {
      this.pixels = pixels;
   }

   public boolean isRepeating() {
      return this.repeating;
   }

   public void setRepeating(boolean repeating) {
      this.repeating = repeating;
   }

   public boolean isSmooth() {
      return this.smooth;
   }

   public void setSmooth(boolean smooth) {
      this.smooth = smooth;
   }

   public void setMirrored(boolean mirrored) {
      this.mirrored = mirrored;
   }
}
