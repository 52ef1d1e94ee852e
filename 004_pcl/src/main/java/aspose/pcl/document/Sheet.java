package aspose.pcl.document;

import java.util.ArrayList;
import java.util.List;

/**
 * One printed sheet: its elements in drawing order, the page root that places them, and the
 * rotation of the whole sheet in degrees.
 */
public class Sheet
{
    private final List<Element> elements = new ArrayList<Element>();
    private PageRoot root;
    private float rotation;

    public List<Element> getElements()
    {
        return elements;
    }

    public PageRoot getRoot()
    {
        return root;
    }

    public void setRoot(PageRoot root)
    {
        this.root = root;
    }

    public float getRotation()
    {
        return rotation;
    }

    public void setRotation(float rotation)
    {
        this.rotation = rotation;
    }
}
