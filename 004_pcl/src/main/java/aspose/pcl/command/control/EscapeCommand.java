package aspose.pcl.command.control;

import aspose.pcl.command.PclCommand;

/**
 * NUL (0x00): a filler byte that the printer ignores.
 */
public class EscapeCommand extends PclCommand
{
    public static final String CODE = "\u0000";

    @Override
    public String toString()
    {
        return CODE;
    }
}
