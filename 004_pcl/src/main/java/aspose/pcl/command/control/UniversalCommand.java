package aspose.pcl.command.control;

import aspose.pcl.command.PclCommand;
import aspose.pcl.writer.DrawingContext;

/**
 * HT (0x09): moves the cursor forward by a tab of eight characters.
 */
public class UniversalCommand extends PclCommand
{
    public static final String CODE = "\t";

    @Override
    public void apply(DrawingContext context)
    {
        context.resetFont();
    }

    @Override
    public String toString()
    {
        return CODE;
    }
}
