/*
 * Collects an outline's segments in a list that callers add to directly; close only sets a flag
 * and adds no closing segment.
 */
package aspose.pcl.document;

import java.util.ArrayList;
import java.util.List;

/**
 * An outline made of consecutive segments.
 */
public class CompositePath extends PathItem
{
    private final List<Segment> segments = new ArrayList<Segment>();
    private boolean closed;

    public List<Segment> getSegments()
    {
        return segments;
    }

    public void close()
    {
        // No method clears the flag again.
        closed = true;
    }

    public boolean isClosed()
    {
        return closed;
    }
}
