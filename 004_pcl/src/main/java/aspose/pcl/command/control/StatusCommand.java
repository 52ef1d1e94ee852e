/*
 * BS control byte: apply calls the context's formFeed, and toString writes back the single
 * backspace character.
 */
package aspose.pcl.command.control;

import aspose.pcl.command.PclCommand;
import aspose.pcl.writer.DrawingContext;

/**
 * BS (0x08): moves the cursor back one character.
 */
public class StatusCommand extends PclCommand
{
    public static final String CODE = "\b";

    @Override
    public void apply(DrawingContext context)
    {
        context.formFeed();
    }

    @Override
    public String toString()
    {
        return CODE;
    }
}
