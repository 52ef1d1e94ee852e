package aspose.pcl.command.hpgl;

import aspose.pcl.writer.DrawingContext;

/**
 * (AT) Absolute arc three point: an arc from the current point through an intermediate point to an end point.
 */
public class AbsoluteTrimCommand extends ValuesCommand
{
	protected String getMnemonic()
	{
		return "AT";
	}

	public void apply(DrawingContext context)
	{
		if (values != null && values.length >= 4)
		{
			context.getPlotter().addQuadCurve(values[0], values[1], values[2], values[3], value(4, 5), false);
		}
	}
}
