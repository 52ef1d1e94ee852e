package aspose.pcl.model;

import aspose.pcl.color.MonochromePalette;

/**
 * The palette in force before any colour command: white (0) and black (1).
 */
public class DefaultPalette extends MonochromePalette
{
}
