package aspose.pcl.command.hpgl;

import aspose.pcl.writer.DrawingContext;

/**
 * (CR) Color range for relative color data: minimum and maximum of each of the three components; without arguments 0 to 255.
 */
public class CharacterRotationCommand extends ValuesCommand
{
	protected String getMnemonic()
	{
		return "CR";
	}

	public void apply(DrawingContext context)
	{
		context.getPlotter().getColorSpec().setMinX(value(0, 0));
		context.getPlotter().getColorSpec().setMaxX(value(1, 255));
		context.getPlotter().getColorSpec().setMinY(value(2, 0));
		context.getPlotter().getColorSpec().setMaxY(value(3, 255));
		context.getPlotter().getColorSpec().setMinZ(value(4, 0));
		context.getPlotter().getColorSpec().setMaxZ(value(5, 255));
	}
}
