package aspose.pcl.format.tags;

import aspose.pcl.format.PclCommand;

/**
 * Tag that has a value
 * 
 */
public abstract class ValueTag extends PclCommand
{
}
