package aspose.pcl.command.hpgl;

import aspose.pcl.writer.DrawingContext;

/**
 * (ER) Edge rectangle relative: outlines the rectangle of the given width and height from the current point.
 */
public class EdgeRectangleCommand extends ValuesCommand
{
	protected String getMnemonic()
	{
		return "ER";
	}

	public void apply(DrawingContext context)
	{
		if (values != null && values.length >= 2)
		{
			context.getPlotter().addRect(values[0], values[1], true, false);
		}
	}
}
