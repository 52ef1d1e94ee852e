package aspose.pcl.command.hpgl;

import aspose.pcl.command.PclCommand;
import aspose.pcl.writer.DrawingContext;

/**
 * (SS) Select standard font: labels are drawn in the standard font.
 */
public class SymbolSetCommand extends PclCommand
{
	public int parseArguments(String token)
	{
		return 0;
	}

	public void apply(DrawingContext context)
	{
		context.getPlotter().flushText();
	}

	public String toString()
	{
		return "SS;";
	}
}
