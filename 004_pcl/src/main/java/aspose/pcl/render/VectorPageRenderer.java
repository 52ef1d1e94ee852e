/*
 * Routes the font handling of FontManager through a DrawingTool. Fonts are created and applied as
 * the tool's groups, and opacity changes are ignored.
 */
package aspose.pcl.render;

import aspose.pcl.document.FontSpec;
import aspose.pcl.vector.DrawingTool;
import aspose.pcl.writer.DrawingContext;

public class VectorPageRenderer extends FontManager
{
    DrawingTool vector;

    public VectorPageRenderer(DrawingContext output, DrawingTool render)
    {
        super(output);

        vector = render;
    }

    @Override
    protected FontSpec getFont(boolean selected)
    {
        return vector.createGroup(selected);
    }

    @Override
    protected void applyFont(FontSpec font, boolean selected)
    {
        vector.applyGroup(font, selected);
    }

    @Override
    public void setOpaque(boolean opaque, boolean selected)
    {
        // always empty
    }
}
