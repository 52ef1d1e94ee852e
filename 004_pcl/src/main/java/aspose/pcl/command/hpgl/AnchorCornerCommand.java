package aspose.pcl.command.hpgl;

import aspose.pcl.writer.DrawingContext;

/**
 * (AC) Anchor corner: the point fill patterns start from; without arguments the origin.
 */
public class AnchorCornerCommand extends ValuesCommand
{
	protected String getMnemonic()
	{
		return "AC";
	}

	public void apply(DrawingContext context)
	{
		context.getPlotter().setPosition(value(0, 0), value(1, 0));
	}
}
