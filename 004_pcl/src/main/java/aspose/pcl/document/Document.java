package aspose.pcl.document;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of a parse: the printed sheets in order.
 */
public class Document
{
    private final List<Sheet> sheets = new ArrayList<Sheet>();

    public List<Sheet> getSheets()
    {
        return sheets;
    }
}
