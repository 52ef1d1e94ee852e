package aspose.pcl.document;

/**
 * Something drawn on a vector page.
 */
public class DocumentPage
{
}
