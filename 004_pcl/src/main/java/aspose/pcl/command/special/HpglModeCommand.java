package aspose.pcl.command.special;

import aspose.pcl.command.PclCommand;
import aspose.pcl.writer.DrawingContext;

/**
 * ESC%#B: enters HP-GL/2. With 1 the pen starts at the PCL cursor, with 0 at its last HP-GL/2
 * position. A new vector page is begun before the HP-GL/2 data is read.
 */
public class HpglModeCommand extends PclCommand
{
    private int value = 0;

    @Override
    public int parseArguments(String token)
    {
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
        context.beginPage(value);
    }

    @Override
    public String toString()
    {
        return PREFIX + "%#B".replace("#", String.valueOf(value));
    }
}
