package aspose.pcl.document;

/**
 * A closed shape of a path: a circle, an outline of segments, or a group of these.
 */
public class PathItem extends VectorObject
{
}
