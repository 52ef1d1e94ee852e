package aspose.pcl.document;

/**
 * How the glyphs of a label are painted.
 */
public enum PclRenderingMode
{
    FILL,
    STROKE,
    FILL_STROKE,
    INVISIBLE
}
