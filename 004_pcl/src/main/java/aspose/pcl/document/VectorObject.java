package aspose.pcl.document;

/**
 * A shape of a vector page, with the attributes it is stroked and filled with.
 */
public class VectorObject extends DocumentPage
{
    private final VectorAttributes attributes = new VectorAttributes();

    public VectorAttributes getAttributes()
    {
        return attributes;
    }
}
