package aspose.pcl.command.pcl.mode;

import aspose.pcl.command.PclCommand;
import aspose.pcl.writer.DrawingContext;

/**
 * ESC%#A: leaves HP-GL/2 and returns to PCL. With 1 the PCL cursor moves to the last pen
 * position; with 0 it stays where PCL left it. The shapes drawn so far go onto the sheet.
 */
public class ModeEnterCommand extends PclCommand
{
    private int value = 0;

    @Override
    public int parseArguments(String token)
    {
        // "%1A" and "%0A"; the digit sits before the terminator.
        String digits = token.substring(1, token.length() - 1);
        if (digits.length() > 0)
        {
            value = Integer.parseInt(digits);
        }
        return 0;
    }

    @Override
    public void apply(DrawingContext context)
    {
        context.emitPageSetup(value == 1);
    }

    @Override
    public String toString()
    {
        return PREFIX + "%#A".replace("#", String.valueOf(value));
    }
}
