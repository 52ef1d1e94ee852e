/*
 * Holds a colour table and the index width that ESC *v#W sets.
 */
package aspose.pcl.color;

import aspose.pcl.document.Color;
import aspose.pcl.model.Palette;

import java.util.Arrays;

/**
 * A palette configured by ESC *v#W: its colour table and the number of bits a pixel index takes.
 */
public class IndexedPalette extends Palette {
    private Color[] colors;

    /**
     * One bit per index until set.
     */
    private int bitsPerPixel = 1;

    public IndexedPalette(Color[] colors) {
        this.colors = colors;
    }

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
        return bitsPerPixel;
    }

    public void setBitsPerPixel(int bitsPerPixel) {
        this.bitsPerPixel = bitsPerPixel;
    }

    @Override
    public Object clone() {
        IndexedPalette obj = new IndexedPalette(null);
        copyTo(obj);
        // Set after copyTo, from this palette's own value.
        obj.bitsPerPixel = bitsPerPixel;
        return obj;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        IndexedPalette other = (IndexedPalette) o;
        // Both the index width and the colours must match.
        return bitsPerPixel == other.bitsPerPixel && Arrays.equals(colors, other.colors);
    }

    @Override
    public int hashCode() {
        return 31 * Arrays.hashCode(colors) + bitsPerPixel;
    }
}
