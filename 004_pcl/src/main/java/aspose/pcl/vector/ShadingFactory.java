package aspose.pcl.vector;

/**
 * Builds the shading fill of a grey level in percent (ESC *c#G with *c2P, FT 10): a 16x16 ordered
 * dither with that share of the dots set.
 */
public final class ShadingFactory {
   private static final int SIZE = 16;

   private ShadingFactory() {
   }

   public static ImageFill create(int level) {
      level = Math.max(0, Math.min(100, level));
      byte[] bits = new byte[SIZE * SIZE / 8];
      int threshold = Math.round(level * SIZE * SIZE / 100f);
      for (int y = 0; y < SIZE; ++y) {
         for (int x = 0; x < SIZE; ++x) {
            if (bayer(x, y) < threshold) {
               bits[y * (SIZE / 8) + x / 8] |= (byte) (0x80 >> (x % 8));
            }
         }
      }
      ShadingFill fill = new ShadingFill(level);
      fill.setWidth(SIZE);
      fill.setHeight(SIZE);
      fill.setPixels(bits);
      return fill;
   }

   /**
    * Rank 0..255 of a cell in the 16x16 Bayer matrix.
    */
   private static int bayer(int x, int y) {
      int rank = 0;
      for (int bit = 0; bit < 4; ++bit) {
         int xb = (x >> bit) & 1;
         int yb = (y >> bit) & 1;
         rank |= ((xb ^ yb) << (2 * (3 - bit) + 1)) | (yb << (2 * (3 - bit)));
      }
      return rank;
   }
}
