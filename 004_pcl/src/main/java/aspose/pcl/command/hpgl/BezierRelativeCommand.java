package aspose.pcl.command.hpgl;

import aspose.pcl.writer.DrawingContext;

/**
 * (BR) Bezier relative: as BZ, with the points relative to the start of each curve.
 */
public class BezierRelativeCommand extends ValuesCommand
{
	protected String getMnemonic()
	{
		return "BR";
	}

	public void apply(DrawingContext context)
	{
		if (values != null)
		{
			context.getPlotter().addBezier(values, true);
		}
	}
}
