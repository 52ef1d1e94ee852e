package aspose.pcl.command.hpgl;

import aspose.pcl.writer.DrawingContext;

/**
 * (EP) Edge polygon: outlines the polygon defined in polygon mode.
 */
public class EdgePolygonCommand extends ValuesCommand
{
	protected String getMnemonic()
	{
		return "EP";
	}

	public void apply(DrawingContext context)
	{
		context.getPlotter().addFill(false, null);
	}
}
