package aspose.pcl.command.hpgl;

import aspose.pcl.writer.DrawingContext;

/**
 * (EW) Edge wedge: outlines the wedge of the given radius, start angle and sweep around the current point.
 */
public class EdgeWedgeCommand extends ValuesCommand
{
	protected String getMnemonic()
	{
		return "EW";
	}

	public void apply(DrawingContext context)
	{
		if (values != null && values.length >= 3)
		{
			context.getPlotter().addArc(values[0], values[1], values[2], false);
		}
	}
}
