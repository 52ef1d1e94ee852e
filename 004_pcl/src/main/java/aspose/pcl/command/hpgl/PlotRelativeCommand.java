package aspose.pcl.command.hpgl;

import aspose.pcl.writer.DrawingContext;

/**
 * (PR) Plot relative: later points are relative to the current point, and the given ones are plotted.
 */
public class PlotRelativeCommand extends ValuesCommand
{
	protected String getMnemonic()
	{
		return "PR";
	}

	public void apply(DrawingContext context)
	{
		context.getPlotter().setRelativePlotting(true);

		if (values != null)
		{
			context.getPlotter().plotPoints(values);
		}
	}
}
