/*
 * Sets label size in absolute terms: relative sizing is turned off first, then centimetre values
 * become points, or -1 when arguments are missing.
 */
package aspose.pcl.command.hpgl;

import aspose.pcl.render.LayoutUtils;
import aspose.pcl.writer.DrawingContext;

/**
 * (SI) Absolute character size: label character width and height in centimetres; without arguments the default size.
 */
public class CharacterSizeCommand extends ValuesCommand
{
	protected String getMnemonic()
	{
		return "SI";
	}

	public void apply(DrawingContext context)
	{
		context.getPlotter().getLabelSettings().setRelativeSize(false);
		// Both width and height are needed; a single value falls through to the default branch
		// like an empty command.
		if (values != null && values.length >= 2)
		{
			context.getPlotter().getLabelSettings().setCharacterWidth(LayoutUtils.cmToPoints(values[0]));
			context.getPlotter().getCharacterSize().setHeight(LayoutUtils.cmToPoints(values[1]), context.getPlotter().getUnits());
		}
		else
		{
			// -1 stands for the default size described above.
			context.getPlotter().getLabelSettings().setCharacterWidth(-1);
			context.getPlotter().getCharacterSize().setHeight(-1, context.getPlotter().getUnits());
		}
	}
}
