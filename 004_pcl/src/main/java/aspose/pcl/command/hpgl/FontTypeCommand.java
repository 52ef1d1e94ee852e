package aspose.pcl.command.hpgl;

import aspose.pcl.writer.DrawingContext;

/**
 * (FT) Fill type: solid (1, 2), hatching (3), cross-hatching (4), shading (10), raster fill (11), PCL cross-hatch (21) or user pattern (22), with its options.
 */
public class FontTypeCommand extends ValuesCommand
{
	protected String getMnemonic()
	{
		return "FT";
	}

	public void apply(DrawingContext context)
	{
		context.getPlotter().setPoint((int)value(0, 1), value(1, 0), value(2, 0));
	}
}
