package aspose.pcl.command.hpgl;

import aspose.pcl.writer.DrawingContext;

/**
 * (AR) Arc relative: an arc around a centre relative to the current point.
 */
public class ArcCommand extends ValuesCommand
{
	protected String getMnemonic()
	{
		return "AR";
	}

	public void apply(DrawingContext context)
	{
		if (values != null && values.length >= 3)
		{
			context.getPlotter().addArcSegment(values[0], values[1], values[2], value(3, 5), true);
		}
	}
}
