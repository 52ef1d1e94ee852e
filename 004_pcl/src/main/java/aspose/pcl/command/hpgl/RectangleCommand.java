package aspose.pcl.command.hpgl;

import aspose.pcl.writer.DrawingContext;

/**
 * (RA) Fill rectangle absolute: fills the rectangle from the current point to the given corner.
 */
public class RectangleCommand extends ValuesCommand
{
	protected String getMnemonic()
	{
		return "RA";
	}

	public void apply(DrawingContext context)
	{
		if (values != null && values.length >= 2)
		{
			context.getPlotter().addRect(values[0], values[1], false, true);
		}
	}
}
