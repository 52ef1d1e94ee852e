// Stand-in for com.aspose.foundation.rendering.ApsPaperTray (the Aspose foundation library, not served
// by any registry): a paper tray with the paper size it holds. Written from its callers: a() gives the
// paper size code, d() the printable (logical page) width in points, a(orientation) the tray turned to
// an orientation.
package com.aspose.foundation.rendering;

public class ApsPaperTray
{
    /** The tray chosen by the printer, holding letter paper (612 x 792 points). */
    public static final ApsPaperTray AutomaticSheetFeed = new ApsPaperTray("AutomaticSheetFeed", 7, 2, 612f, 792f, 18f);

    private final String name;
    private final int source;
    private final int paperCode;
    private final float width;
    private final float height;
    private final float margin;

    public ApsPaperTray(String name, int source, int paperCode, float width, float height, float margin)
    {
        this.name = name;
        this.source = source;
        this.paperCode = paperCode;
        this.width = width;
        this.height = height;
        this.margin = margin;
    }

    public String getName()
    {
        return name;
    }

    public int getSource()
    {
        return source;
    }

    /** The paper size code. */
    public int a()
    {
        return paperCode;
    }

    /** The width of the printable area: the paper width less the margin on both sides. */
    public float d()
    {
        return width - 2 * margin;
    }

    public float getWidth()
    {
        return width;
    }

    public float getHeight()
    {
        return height;
    }

    public float getMargin()
    {
        return margin;
    }

    /** The same tray with its paper turned: the landscape orientations (odd) swap width and height. */
    public ApsPaperTray a(int orientation)
    {
        boolean landscape = orientation % 2 == 1;
        boolean wide = width > height;
        if (landscape == wide)
            return this;
        return new ApsPaperTray(name, source, paperCode, height, width, margin);
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (!(o instanceof ApsPaperTray))
            return false;
        ApsPaperTray other = (ApsPaperTray) o;
        return name.equals(other.name) && source == other.source && paperCode == other.paperCode
                && width == other.width && height == other.height && margin == other.margin;
    }

    @Override
    public int hashCode()
    {
        return name.hashCode() * 31 + paperCode;
    }

    @Override
    public String toString()
    {
        return name + " " + paperCode;
    }
}
