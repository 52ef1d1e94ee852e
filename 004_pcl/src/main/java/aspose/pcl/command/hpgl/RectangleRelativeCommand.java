package aspose.pcl.command.hpgl;

import aspose.pcl.writer.DrawingContext;

/**
 * (RR) Fill rectangle relative: fills the rectangle of the given width and height from the current point.
 */
public class RectangleRelativeCommand extends ValuesCommand
{
	protected String getMnemonic()
	{
		return "RR";
	}

	public void apply(DrawingContext context)
	{
		if (values != null && values.length >= 2)
		{
			context.getPlotter().addRect(values[0], values[1], true, true);
		}
	}
}
