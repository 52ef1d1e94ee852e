package aspose.pcl.document;

import aspose.pcl.font.SoftFont;
import aspose.pcl.font.SoftFontCharacter;
import aspose.pcl.font.SoftFontHeader;
import aspose.pcl.font.SoftFontHeaderFormat;

import com.aspose.foundation.base.FontFactory;
import com.aspose.foundation.base.NativeFont;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.font.FontRenderContext;

/**
 * A font in use: an installed font, possibly standing for a downloaded soft font, with its
 * metrics, offsets and how its glyphs are painted.
 */
public class FontSpec
{
    private static final FontRenderContext RENDER_CONTEXT = new FontRenderContext(null, true, true);

    private NativeFont font;
    private SoftFont<? extends SoftFontHeader, ? extends SoftFontCharacter> softFont;
    private FontMetrics metrics;
    private FontMetrics cachedMetrics;
    private float averageWidth = -1;
    private float offsetX;
    private float offsetY;
    private float offsetZ;
    private boolean hidden;
    private boolean opaque;
    private boolean flipped;
    private Color fillColor;
    private Color strokeColor;
    private PclRenderingMode renderingMode = PclRenderingMode.FILL;

    public FontSpec(NativeFont font)
    {
        this.font = font;
    }

    /**
     * A soft font is shown with the installed font of its family name, at 12 points until it is
     * sized.
     */
    public FontSpec(SoftFont<?, ?> softFont)
    {
        this.softFont = softFont;
        this.font = FontFactory.createFont(softFont.getHeader().getFamilyName(), 12.0f, Font.PLAIN);
    }

    public FontSpec copy()
    {
        FontSpec copy = new FontSpec(font);
        copy.softFont = softFont;
        copy.metrics = metrics;
        copy.cachedMetrics = cachedMetrics;
        copy.averageWidth = averageWidth;
        copy.offsetX = offsetX;
        copy.offsetY = offsetY;
        copy.offsetZ = offsetZ;
        copy.hidden = hidden;
        copy.opaque = opaque;
        copy.flipped = flipped;
        copy.fillColor = fillColor;
        copy.strokeColor = strokeColor;
        copy.renderingMode = renderingMode;
        return copy;
    }

    /**
     * Mirrors the glyphs (a negative size); flipping twice restores them.
     */
    public void flip()
    {
        flipped = !flipped;
    }

    public boolean isFlipped()
    {
        return flipped;
    }

    public NativeFont getFont()
    {
        return font;
    }

    /**
     * The font information the measurer reads: this spec itself.
     */
    public FontSpec getFontInfo()
    {
        return this;
    }

    public Font getAwtFont()
    {
        return font.getNativeFont();
    }

    /**
     * The style bits as flags: the visible flag is bit 0 (bold), the locked flag bit 1 (italic).
     */
    public FontSpec getStyleInfo()
    {
        return this;
    }

    public boolean isVisibleFlag()
    {
        return (getStyle() & Font.BOLD) != 0;
    }

    public boolean isLockedFlag()
    {
        return (getStyle() & Font.ITALIC) != 0;
    }

    public String getName()
    {
        return font.getNativeFont().getFamily();
    }

    public float getSize()
    {
        return font.getNativeFont().getSize2D();
    }

    public void setSize(float size)
    {
        Font awt = font.getNativeFont();
        font = new NativeFont(awt.deriveFont(size));
        metrics = null;
        cachedMetrics = null;
    }

    public void setSize(int size)
    {
        setSize((float) size);
    }

    public int getStyle()
    {
        return font.getNativeFont().getStyle();
    }

    /**
     * The average character width: set for a soft font, else the advance of a digit.
     */
    public float getWidth()
    {
        if (averageWidth >= 0)
            return averageWidth;
        return (float) font.getNativeFont().getStringBounds("0", RENDER_CONTEXT).getWidth();
    }

    public void setAverageWidth(float averageWidth)
    {
        this.averageWidth = averageWidth;
    }

    /**
     * The height of a line: the metrics height, or 1.2 times the size before metrics are set.
     */
    public float getLineHeight()
    {
        if (metrics != null)
            return metrics.getHeight();
        return getSize() * 1.2f;
    }

    public FontMetrics getMetrics()
    {
        return metrics;
    }

    /**
     * Sets the metrics; the offsets then place the top (ascent) and bottom (descent) of a line
     * from its baseline.
     */
    public void setMetrics(FontMetrics metrics)
    {
        this.metrics = metrics;
        if (metrics != null)
        {
            offsetX = metrics.getAscent();
            offsetY = metrics.getDescent();
        }
    }

    public boolean hasMetrics()
    {
        return metrics != null;
    }

    public FontMetrics getCachedBounds()
    {
        return cachedMetrics;
    }

    public void setCachedMetrics(FontMetrics cachedMetrics)
    {
        this.cachedMetrics = cachedMetrics;
    }

    public float getOffsetX()
    {
        return offsetX;
    }

    public void setOffsetX(float offsetX)
    {
        this.offsetX = offsetX;
    }

    public float getOffsetY()
    {
        return offsetY;
    }

    public void setOffsetY(float offsetY)
    {
        this.offsetY = offsetY;
    }

    public float getOffsetZ()
    {
        return offsetZ;
    }

    public void setOffsetZ(float offsetZ)
    {
        this.offsetZ = offsetZ;
    }

    public SoftFont<? extends SoftFontHeader, ? extends SoftFontCharacter> getSoftFont()
    {
        return softFont;
    }

    public void setSoftFont(SoftFont<? extends SoftFontHeader, ? extends SoftFontCharacter> softFont)
    {
        this.softFont = softFont;
    }

    public boolean isSoft()
    {
        return softFont != null;
    }

    /**
     * Installed fonts scale; of the soft fonts only the outline (TrueType) ones do.
     */
    public boolean isScalable()
    {
        return softFont == null || SoftFontHeaderFormat.TRUE_TYPE.equals(softFont.getHeader().getFormat());
    }

    /**
     * A font of size 0 prints nothing and takes no room.
     */
    public boolean isEmpty()
    {
        return getSize() <= 0;
    }

    /**
     * Soft fonts are measured by their character cells rather than by the installed font's
     * metrics.
     */
    public boolean isMeasuredManually()
    {
        return isSoft();
    }

    public boolean isHidden()
    {
        return hidden;
    }

    public void setHidden(boolean hidden)
    {
        this.hidden = hidden;
    }

    public boolean isOpaque()
    {
        return opaque;
    }

    public void setOpaque(boolean opaque)
    {
        this.opaque = opaque;
    }

    public Color getFillColor()
    {
        return fillColor;
    }

    public void setFillColor(Color fillColor)
    {
        this.fillColor = fillColor;
    }

    public Color getStrokeColor()
    {
        return strokeColor;
    }

    public void setStrokeColor(Color strokeColor)
    {
        this.strokeColor = strokeColor;
    }

    public PclRenderingMode getRenderingMode()
    {
        return renderingMode;
    }

    public void setRenderingMode(PclRenderingMode renderingMode)
    {
        this.renderingMode = renderingMode;
    }

    /**
     * A copy of the font as paragraph text is printed in: name, size, style and line height.
     */
    public TextFont getTextFont()
    {
        return new TextFont(getName(), getSize(), getStyle(), getLineHeight(), false);
    }
}
