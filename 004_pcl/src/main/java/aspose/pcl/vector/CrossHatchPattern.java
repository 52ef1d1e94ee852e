/*
 * Builds a 16x16 one-bit pattern for a cross-hatch id and wraps it in an ImageFill; the lines
 * repeat every 8 pixels, and ids outside 1 to 6 give null.
 */
package aspose.pcl.vector;

/**
 * The six PCL cross-hatch patterns (ESC *c#G with *c3P, FT 21) as 16x16 bitmaps: 1 horizontal,
 * 2 vertical, 3 rising diagonal, 4 falling diagonal, 5 square grid, 6 diagonal grid.
 */
public final class CrossHatchPattern {
   private static final int SIZE = 16;

   private CrossHatchPattern() {
   }

   public static ImageFill create(int id) {
      if (id < 1 || id > 6) {
         return null;
      }
      // Two bytes per row, 32 in all, packed most significant bit first.
      byte[] bits = new byte[SIZE * SIZE / 8];
      for (int y = 0; y < SIZE; ++y) {
         for (int x = 0; x < SIZE; ++x) {
            boolean horizontal = y % 8 == 0;
            boolean vertical = x % 8 == 0;
            boolean rising = (x + y) % 8 == 7;
            boolean falling = (x - y + SIZE) % 8 == 0;
            boolean set;
            switch (id) {
               case 1: set = horizontal; break;
               case 2: set = vertical; break;
               case 3: set = rising; break;
               case 4: set = falling; break;
               case 5: set = horizontal || vertical; break;
               // Reached only for id 6, since the range check rules out the rest.
               default: set = rising || falling; break;
            }
            if (set) {
               // For example x=9, y=1 sets byte 1*2+1=3 with mask 0x80>>1=0x40.
               bits[y * (SIZE / 8) + x / 8] |= (byte) (0x80 >> (x % 8));
            }
         }
      }
      return new ImageFill(FillType.PCL_CROSS_HATCH_PATTERN, id, SIZE, SIZE, bits);
   }
}
