package aspose.pcl.document;

/**
 * A piece of an outline: a line, an arc or a curve.
 */
public class Segment extends VectorObject
{
}
