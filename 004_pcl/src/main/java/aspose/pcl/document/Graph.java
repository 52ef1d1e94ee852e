package aspose.pcl.document;

/**
 * A drawing surface that vector shapes are collected on.
 */
public class Graph extends Element
{
}
