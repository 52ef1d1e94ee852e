package aspose.pcl.command.control;

import aspose.pcl.command.PclCommand;
import aspose.pcl.writer.DrawingContext;

/**
 * LF (0x0A): moves the cursor down one line, keeping its column.
 */
public class LineFeedCommand extends PclCommand
{
    public static final String CODE = "\n";

    @Override
    public void apply(DrawingContext context)
    {
        context.advanceLine();
    }

    @Override
    public String toString()
    {
        return CODE;
    }
}
