package aspose.pcl.command.hpgl;

import aspose.pcl.writer.DrawingContext;

/**
 * (WG) Fill wedge: fills the wedge of the given radius, start angle and sweep around the current point.
 */
public class WedgeCommand extends ValuesCommand
{
	protected String getMnemonic()
	{
		return "WG";
	}

	public void apply(DrawingContext context)
	{
		if (values != null && values.length >= 3)
		{
			context.getPlotter().addArc(values[0], values[1], values[2], true);
		}
	}
}
