package aspose.pcl.model;

import aspose.pcl.document.Color;

/**
 * A table of colours selected by index, with the number of bits a pixel index takes.
 */
public abstract class Palette implements Cloneable
{
    public abstract Color[] getColors();

    public abstract void setColors(Color[] colors);

    public abstract int getBitsPerPixel();

    public Color[] getEntries()
    {
        return getColors();
    }

    public Color getColor(int index)
    {
        return getColors()[index];
    }

    public void setColor(Color color, int index)
    {
        getColors()[index] = color;
    }

    /**
     * Gives the other palette a copy of this palette's colour table.
     */
    public void copyTo(Palette other)
    {
        other.setColors(getColors().clone());
    }

    @Override
    public Object clone()
    {
        try
        {
            Palette copy = (Palette) super.clone();
            copyTo(copy);
            return copy;
        }
        catch (CloneNotSupportedException ex)
        {
            throw new IllegalStateException(ex);
        }
    }
}
