package aspose.pcl.command.hpgl;

import aspose.pcl.writer.DrawingContext;

/**
 * (EA) Edge rectangle absolute: outlines the rectangle from the current point to the given corner.
 */
public class EdgeArcCommand extends ValuesCommand
{
	protected String getMnemonic()
	{
		return "EA";
	}

	public void apply(DrawingContext context)
	{
		if (values != null && values.length >= 2)
		{
			context.getPlotter().addRect(values[0], values[1], false, false);
		}
	}
}
