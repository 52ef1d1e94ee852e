/*
 * Three-bit RGB palette of ESC *r3U: an eight-colour table indexed by pixel value, a reported
 * depth of 3, and a clone built through Palette's copyTo.
 */
package aspose.pcl.color;

import aspose.pcl.document.Color;
import aspose.pcl.model.Palette;

/**
 * The simple RGB palette of ESC *r3U.
 */
public class RgbPalette3Bit extends Palette {
    private final int bitDepth = 3;

    /**
     * Bit 0 of the index turns on red, bit 1 green and bit 2 blue; for example index 5 (101) gives
     * red plus blue, (255, 0, 255).
     */
    private Color[] colors =
            {
                    new Color(0, 0, 0), //000
                    new Color(255, 0, 0), // 001
                    new Color(0, 255, 0), //010
                    new Color(255, 255, 0), //011
                    new Color(0, 0, 255), //100
                    new Color(255, 0, 255), //101
                    new Color(0, 255, 255), //110
                    new Color(255, 255, 255) //111
            };

    @Override
    public Color[] getColors() {
        // Returns the live array, not a copy, so callers that write into it change this palette.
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
        RgbPalette3Bit obj = new RgbPalette3Bit();
        // The clone is a fresh RgbPalette3Bit, so it starts with this default table before copyTo
        // runs.
        copyTo(obj);
        return obj;
    }
}
