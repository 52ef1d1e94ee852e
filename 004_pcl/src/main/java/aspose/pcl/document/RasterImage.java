/*
 * Holds a raster graphic on a sheet: the position and size come from Element, and the bitmap,
 * colour, row offset, scale and tint flag are all set through setters after construction.
 */
package aspose.pcl.document;

import java.awt.image.BufferedImage;

/**
 * A raster graphic on a sheet. A tinted image is drawn in its colour instead of black.
 */
public class RasterImage extends Element
{
    /**
     * Null until set, as is color, so a reader must allow for a missing bitmap or colour.
     */
    private BufferedImage image;
    private Color color;
    private int rowOffset;
    private float scale = 1;
    /**
     * Off by default, so the image is drawn as it is until setTinted(true).
     */
    private boolean tinted;

    public BufferedImage getImage()
    {
        return image;
    }

    public void setImage(BufferedImage image)
    {
        this.image = image;
    }

    public Color getColor()
    {
        return color;
    }

    public void setColor(Color color)
    {
        this.color = color;
    }

    public int getRowOffset()
    {
        return rowOffset;
    }

    public void setRowOffset(int rowOffset)
    {
        this.rowOffset = rowOffset;
    }

    public float getScale()
    {
        return scale;
    }

    public void setScale(float scale)
    {
        this.scale = scale;
    }

    public boolean isTinted()
    {
        return tinted;
    }

    public void setTinted(boolean tinted)
    {
        this.tinted = tinted;
    }
}
