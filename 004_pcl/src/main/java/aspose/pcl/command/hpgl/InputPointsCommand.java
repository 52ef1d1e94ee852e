package aspose.pcl.command.hpgl;

import aspose.pcl.writer.DrawingContext;

/**
 * (IP) Input P1 and P2: the scaling points in plotter units; without arguments they go back to the corners of the picture frame.
 */
public class InputPointsCommand extends ValuesCommand
{
	protected String getMnemonic()
	{
		return "IP";
	}

	public void apply(DrawingContext context)
	{
		if (values == null || values.length >= 2)
		{
			context.getPlotter().setScalingPoints(values, false);
		}
	}
}
