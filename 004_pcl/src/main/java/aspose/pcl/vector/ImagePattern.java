package aspose.pcl.vector;

/**
 * A user-defined pattern downloaded by ESC *c#W: its id, size and 1-bit rows.
 */
public class ImagePattern extends ImageFill {
   public ImagePattern(int id, int width, int height, byte[] bitmap) {
      super(FillType.PCL_USER_DEFINED, id, width, height, bitmap);
   }
}
