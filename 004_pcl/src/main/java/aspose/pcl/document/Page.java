package aspose.pcl.document;

import java.util.ArrayList;
import java.util.List;

/**
 * A vector page placed on a sheet: HP-GL/2 shapes and labels, or a rectangle fill, drawn in its
 * own coordinates and mapped onto the sheet by its transform.
 */
public class Page extends Graph
{
    private final List<VectorObject> shapes = new ArrayList<VectorObject>();
    private final List<TextElement> texts = new ArrayList<TextElement>();
    private final PageTransform transform = new PageTransform();
    private float bottom;
    private float left;
    private FillRectangle clip;

    public Page(float width, float height)
    {
        setWidth(width);
        setHeight(height);
    }

    /**
     * The shapes in drawing order.
     */
    public List<VectorObject> getShapes()
    {
        return shapes;
    }

    /**
     * The same list as getShapes: a rectangle fill is one of the shapes.
     */
    public List<VectorObject> getElements()
    {
        return shapes;
    }

    /**
     * The same list as getShapes, counted when the writer drops empty pages.
     */
    public List<VectorObject> getPoints()
    {
        return shapes;
    }

    public List<TextElement> getTexts()
    {
        return texts;
    }

    /**
     * The same list as getTexts, counted when the writer drops empty pages.
     */
    public List<TextElement> getSubpaths()
    {
        return texts;
    }

    public PageTransform getTransform()
    {
        return transform;
    }

    public float getBottom()
    {
        return bottom;
    }

    public void setBottom(float bottom)
    {
        this.bottom = bottom;
    }

    public float getLeft()
    {
        return left;
    }

    public void setLeft(float left)
    {
        this.left = left;
    }

    public FillRectangle getClip()
    {
        return clip;
    }

    public void setClip(FillRectangle clip)
    {
        this.clip = clip;
    }
}
