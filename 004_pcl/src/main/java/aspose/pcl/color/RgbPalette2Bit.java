package aspose.pcl.color;

import aspose.pcl.document.Color;
import aspose.pcl.model.Palette;

public class RgbPalette2Bit extends Palette {
    private final int bitDepth = 2;

    private Color[] colors =
            {
                    new Color(0, 0, 0), //0
                    new Color(255, 0, 0), // 01
                    new Color(0, 255, 0), //10
                    new Color(255, 255, 0) //11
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
        RgbPalette2Bit obj = new RgbPalette2Bit();
        copyTo(obj);
        return obj;
    }
}
