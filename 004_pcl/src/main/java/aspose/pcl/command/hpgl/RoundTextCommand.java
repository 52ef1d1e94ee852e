package aspose.pcl.command.hpgl;

import aspose.pcl.writer.DrawingContext;

/**
 * (RT) Relative arc three point: as AT, with the points relative.
 */
public class RoundTextCommand extends ValuesCommand
{
	protected String getMnemonic()
	{
		return "RT";
	}

	public void apply(DrawingContext context)
	{
		if (values != null && values.length >= 4)
		{
			context.getPlotter().addQuadCurve(values[0], values[1], values[2], values[3], value(4, 5), true);
		}
	}
}
