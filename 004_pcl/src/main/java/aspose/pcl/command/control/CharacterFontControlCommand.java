package aspose.pcl.command.control;

import aspose.pcl.command.PclCommand;
import aspose.pcl.writer.DrawingContext;

/**
 * SI (0x0F): selects the primary font.
 */
public class CharacterFontControlCommand extends PclCommand
{
    public static final String CODE = "\u000f";

    @Override
    public void apply(DrawingContext context)
    {
        context.usePrimaryFont();
    }

    @Override
    public String toString()
    {
        return CODE;
    }
}
