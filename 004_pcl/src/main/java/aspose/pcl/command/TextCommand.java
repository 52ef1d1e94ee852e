package aspose.pcl.command;

import aspose.pcl.writer.DrawingContext;

/**
 * A run of printable characters. The writer lays the text out itself, so execute does nothing.
 */
public class TextCommand extends PclCommand
{
    private String text = "";

    @Override
    public int parseArguments(String arguments)
    {
        text = arguments;
        return 0;
    }

    public String getText()
    {
        return text;
    }

    @Override
    public boolean isText()
    {
        return true;
    }

    @Override
    public void execute(DrawingContext context)
    {
    }

    @Override
    public String toString()
    {
        return text;
    }
}
