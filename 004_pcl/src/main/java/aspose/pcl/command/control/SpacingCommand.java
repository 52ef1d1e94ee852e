package aspose.pcl.command.control;

import aspose.pcl.format.tags.ValueTag;
import aspose.pcl.writer.DrawingContext;

/**
 * SP (0x20): a space. It is a ValueTag, so it does not end the current text run: the writer
 * appends the space to the run or, with no run open, moves the cursor one character.
 */
public class SpacingCommand extends ValueTag
{
    public static final String CODE = " ";

    @Override
    public int parse(String current)
    {
        return 0;
    }

    @Override
    public void applyTo(DrawingContext page)
    {
        page.flushText();
    }

    @Override
    public String toString()
    {
        return CODE;
    }
}
