/*
 * Holds a fixed four-entry color table addressed by a 2-bit pixel value and reports 2 bits per
 * pixel; clone creates a fresh instance and passes it to the inherited copyTo for filling.
 */
package aspose.pcl.color;

import aspose.pcl.document.Color;
import aspose.pcl.model.Palette;

public class CmyPalette2Bit extends Palette {
    private final int bitDepth = 2;

    private Color[] colors =
            {
                    new Color(255, 255, 255), //0
                    new Color(0, 255, 255), // 01
                    new Color(255, 0, 255), //10
                    new Color(0, 0, 255) //11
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
        CmyPalette2Bit obj = new CmyPalette2Bit();
        copyTo(obj);
        return obj;
    }
}
