package aspose.pcl.command;

/**
 * Put on the queue after the last byte of input; the writer stops when it takes it.
 */
public class EndCommand extends PclCommand
{
    @Override
    public boolean isEnd()
    {
        return true;
    }

    @Override
    public String toString()
    {
        return "";
    }
}
