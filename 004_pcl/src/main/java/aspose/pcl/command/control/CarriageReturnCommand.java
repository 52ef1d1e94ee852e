package aspose.pcl.command.control;

import aspose.pcl.command.PclCommand;
import aspose.pcl.writer.DrawingContext;

/**
 * CR (0x0D): moves the cursor back to the start of the line.
 */
public class CarriageReturnCommand extends PclCommand
{
    public static final String CODE = "\r";

    @Override
    public void apply(DrawingContext context)
    {
        context.resetCursor();
    }

    @Override
    public String toString()
    {
        return CODE;
    }
}
