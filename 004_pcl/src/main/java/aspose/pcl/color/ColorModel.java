/*
 * Builds the 256 pen colours once in the constructor; getColors and setColors share the array by
 * reference, and equality and hashing go by the colours alone.
 */
package aspose.pcl.color;

import aspose.pcl.document.Color;
import aspose.pcl.model.Palette;

import java.util.Arrays;

/**
 * The 8-bit HP-GL/2 pen palette: pen 0 white, then black, red, green, yellow, blue, magenta and
 * cyan, repeated over the higher pens.
 */
public class ColorModel extends Palette {
    private final int bitDepth = 8;

    /**
     * Seven colours repeated from pen 1 on.
     */
    private static final int[][] PENS = {
            {0, 0, 0}, {255, 0, 0}, {0, 255, 0}, {255, 255, 0}, {0, 0, 255}, {255, 0, 255}, {0, 255, 255}
    };

    private Color[] colors = new Color[256];

    public ColorModel() {
        colors[0] = new Color(255, 255, 255);
        for (int idx = 1; idx < colors.length; ++idx) {
            // Pen idx takes entry (idx - 1) % 7: pen 1 is black, pen 8 black again, pen 9 red.
            int[] pen = PENS[(idx - 1) % PENS.length];
            colors[idx] = new Color(pen[0], pen[1], pen[2]);
        }
    }

    @Override
    public Color[] getColors() {
        return colors;
    }

    @Override
    public void setColors(Color[] colors) {
        // Stores the given array without copying or checking its length.
        this.colors = colors;
    }

    @Override
    public int getBitsPerPixel() {
        return bitDepth;
    }

    @Override
    public Object clone() {
        // Starts from a default palette and lets copyTo fill it from this one.
        ColorModel obj = new ColorModel();
        copyTo(obj);
        return obj;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return Arrays.equals(colors, ((ColorModel) o).colors);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(colors);
    }
}
