package aspose.pcl.command.hpgl;

import aspose.pcl.writer.DrawingContext;

/**
 * (AA) Arc absolute: an arc around an absolute centre through the given sweep angle.
 */
public class AnnotationCommand extends ValuesCommand
{
	protected String getMnemonic()
	{
		return "AA";
	}

	public void apply(DrawingContext context)
	{
		if (values != null && values.length >= 3)
		{
			context.getPlotter().addArcSegment(values[0], values[1], values[2], value(3, 5), false);
		}
	}
}
