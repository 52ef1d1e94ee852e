/*
 * A fixed palette for three-bit CMY data with eight entries. Each bit of an entry's index drives
 * one channel to zero: bit 0 zeroes the first, bit 1 the second and bit 2 the third. So 000 is
 * (255, 255, 255), 011 is (0, 0, 255) and 111 is (0, 0, 0). getColors hands out the live array, so
 * callers can edit entries in place.
 */
package aspose.pcl.color;

import aspose.pcl.document.Color;
import aspose.pcl.model.Palette;

public class CmyPalette3Bit extends Palette {
    private final int bitDepth = 3;

    private Color[] colors =
            {
                    new Color(255, 255, 255), //000
                    new Color(0, 255, 255), // 001
                    new Color(255, 0, 255), //010
                    new Color(0, 0, 255), //011
                    new Color(255, 255, 0), //100
                    new Color(0, 255, 0), //101
                    new Color(255, 0, 0), //110
                    new Color(0, 0, 0) //111
            };

    @Override
    public Color[] getColors() {
        return colors;
    }

    @Override
    public void setColors(Color[] colors) {
        this.colors = colors;
    }

    @Override
    public int getBitsPerPixel() {
        return bitDepth;
    }

    @Override
    public Object clone() {
        // The new instance starts with the built-in eight colours, then copyTo from the base class
        // overwrites it with this palette's state.
        CmyPalette3Bit obj = new CmyPalette3Bit();
        copyTo(obj);
        return obj;
    }
}
