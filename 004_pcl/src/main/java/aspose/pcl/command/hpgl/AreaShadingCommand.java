package aspose.pcl.command.hpgl;

import aspose.pcl.command.PclCommand;
import aspose.pcl.writer.DrawingContext;

/**
 * (SA) Select alternate font: labels are drawn in the alternate font.
 */
public class AreaShadingCommand extends PclCommand
{
	public int parseArguments(String token)
	{
		return 0;
	}

	public void apply(DrawingContext context)
	{
		context.getPlotter().switchToOuter();
	}

	public String toString()
	{
		return "SA;";
	}
}
