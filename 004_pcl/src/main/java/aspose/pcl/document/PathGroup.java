package aspose.pcl.document;

import java.util.ArrayList;
import java.util.List;

/**
 * The closed shapes of one HP-GL/2 polygon, filled or edged together.
 */
public class PathGroup extends PathItem
{
    private final List<PathItem> items = new ArrayList<PathItem>();

    public List<PathItem> getItems()
    {
        return items;
    }
}
