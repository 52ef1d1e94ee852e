package aspose.pcl.command.hpgl;

import aspose.pcl.writer.DrawingContext;

/**
 * (BZ) Bezier absolute: cubic curves given by two control points and an end point each.
 */
public class BezierCommand extends ValuesCommand
{
	protected String getMnemonic()
	{
		return "BZ";
	}

	public void apply(DrawingContext context)
	{
		if (values != null)
		{
			context.getPlotter().addBezier(values, false);
		}
	}
}
