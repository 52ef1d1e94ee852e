/*
 * Measures string bounds for a FontSpec against a private 2x2 off-screen image whose graphics
 * carry the desktop font hints. measureString does the work: empty specs get a zero rectangle,
 * most fonts use metrics cached on the spec, and manually measured specs or Wingdings fonts use
 * the font's widest character per character. spacesForWidth builds on it.
 */
package aspose.pcl.render;

import aspose.pcl.document.FontSpec;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.Map;

public class TextMeasurer
{
    private Graphics2D g2d;
    private BufferedImage img;
    private FontRenderContext frc;

    public TextMeasurer()
    {
        img = new BufferedImage(2, 2, BufferedImage.TYPE_4BYTE_ABGR_PRE);
        g2d = img.createGraphics();

        // The desktop property can be null, so hints are added only when present; the render
        // context is read afterwards so it reflects them.
        Map desktopHints = (Map)Toolkit.getDefaultToolkit().getDesktopProperty("awt.font.desktophints");
        if (desktopHints != null)
        {
            g2d.addRenderingHints(desktopHints);
        }

        frc = g2d.getFontRenderContext();
    }

    @Override
    protected void finalize()
    {
        if (img != null)
            img = null;

        if (g2d != null)
            g2d = null;
    }

    public FontMetrics getFontMetrics(Font font)
    {
        return g2d.getFontMetrics(font);
    }

    public Rectangle2D measureString(String s, FontSpec f)
    {
        Rectangle2D bounds;

        if (f.isEmpty())
        {
            bounds = emptyBounds(f);
            return bounds;
        }

        Font font = f.getFontInfo().getAwtFont();

        if (!f.isMeasuredManually() && !font.getFontName().contains("Wingdings"))
        {
            // If getCachedBounds is null, metrics come from this measurer's graphics and are
            // passed to setCachedMetrics before getCachedBounds is used.
            if (f.getCachedBounds() == null)
            {
                f.setCachedMetrics(getFontMetrics(f.getFontInfo().getAwtFont()));
            }

            bounds = f.getCachedBounds().getStringBounds(s, g2d);
        }
        else
        {
            // Width is the string length times the widest glyph: 5 characters at a maximum width
            // of 12 give 60.
            float strWidth = s.length() * (float)font.getMaxCharBounds(frc).getWidth();
            float strHeight = (float)font.getMaxCharBounds(frc).getHeight();

            bounds = new Rectangle2D.Float(0, 0, strWidth, strHeight);
        }

        return bounds;
    }

    public String spacesForWidth(float width, FontSpec f)
    {
        double spaceWidth = measureString(" ", f).getWidth();
        // Rounds the count of spaces up: width 10 with space width 3 gives 4, and a zero space
        // width or zero width still gives one space.
        int size = spaceWidth > 0 ? (int)Math.ceil(width / (float)spaceWidth) : 1;

        if (size == 0)
            size = 1;

        char[] spaces = new char[size];
        Arrays.fill(spaces, ' ');

        return new String(spaces);
    }

    public Rectangle2D emptyBounds(FontSpec f)
    {
        Rectangle2D.Float r = new Rectangle2D.Float();

        return r;
    }
}
