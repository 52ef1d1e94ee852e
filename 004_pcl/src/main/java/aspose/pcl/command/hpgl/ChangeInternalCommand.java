package aspose.pcl.command.hpgl;

import aspose.pcl.writer.DrawingContext;

/**
 * (CI) Circle: a circle of the given radius around the current point.
 */
public class ChangeInternalCommand extends ValuesCommand
{
	protected String getMnemonic()
	{
		return "CI";
	}

	public void apply(DrawingContext context)
	{
		if (values != null)
		{
			context.getPlotter().addCircle(values[0] * 2, value(1, 5));
		}
	}
}
