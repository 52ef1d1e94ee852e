/*
 * Supplies a four-entry palette of white, black, red and green, reporting 2 bits per pixel so each
 * pixel value from 0 to 3 picks one entry. clone builds a fresh instance and fills it through the
 * inherited copyTo.
 */
package aspose.pcl.color;

import aspose.pcl.document.Color;
import aspose.pcl.model.Palette;

import java.util.Arrays;

public class RedGreenPalette extends Palette {
    private final int bitDepth = 2;

    private Color[] colors =
            {
                    new Color(255, 255, 255),
                    new Color(0, 0, 0),
                    new Color(255, 0, 0),
                    new Color(0, 255, 0)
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
        RedGreenPalette obj = new RedGreenPalette();
        copyTo(obj);
        return obj;
    }

    /**
     * Two palettes are equal only when both are exactly this class and their color arrays match
     * element by element.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RedGreenPalette other = (RedGreenPalette) o;
        if (!Arrays.equals(this.colors, other.colors)) return false;
        if (bitDepth != other.bitDepth) return false;
        return true;
    }
}
