package aspose.pcl.command.control;

import aspose.pcl.command.PclCommand;
import aspose.pcl.writer.DrawingContext;

/**
 * SO (0x0E): selects the secondary font.
 */
public class ModeCommand extends PclCommand
{
    public static final String CODE = "\u000e";

    @Override
    public void apply(DrawingContext context)
    {
        context.useSecondaryFont();
    }

    @Override
    public String toString()
    {
        return CODE;
    }
}
