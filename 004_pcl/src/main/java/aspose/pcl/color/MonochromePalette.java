/*
 * Supplies a two-entry palette, white at index 0 and black at index 1, and reports 1 bit per
 * pixel. The colors array is stored and returned by reference, so callers that change it change
 * the palette.
 */
package aspose.pcl.color;

import aspose.pcl.document.Color;
import aspose.pcl.model.Palette;

import java.util.Arrays;

public class MonochromePalette extends Palette {
    private final int bitDepth = 1;

    private Color[] colors =
            {
                    new Color(255, 255, 255), //0
                    new Color(0, 0, 0)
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
        MonochromePalette obj = new MonochromePalette();
        copyTo(obj);
        return obj;
    }

    /**
     * Equality needs the same concrete class and element-wise equal colors; bitDepth is a
     * constant, so its check always matches.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MonochromePalette other = (MonochromePalette) o;
        if (!Arrays.equals(this.colors, other.colors)) return false;
        if (bitDepth != other.bitDepth) return false;
        return true;
    }
}
