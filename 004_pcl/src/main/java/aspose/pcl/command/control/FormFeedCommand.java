package aspose.pcl.command.control;

import aspose.pcl.command.PclCommand;
import aspose.pcl.writer.DrawingContext;

/**
 * FF (0x0C): ends the page; text that follows goes on a new sheet.
 */
public class FormFeedCommand extends PclCommand
{
    public static final String CODE = "\f";

    @Override
    public void apply(DrawingContext context)
    {
        // Setting the same page format again starts a new sheet with the cursor at the top.
        context.setPageFormat(context.getPageFormat());
    }

    @Override
    public String toString()
    {
        return CODE;
    }
}
