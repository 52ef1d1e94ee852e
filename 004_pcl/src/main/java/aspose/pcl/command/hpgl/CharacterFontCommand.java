package aspose.pcl.command.hpgl;

import aspose.pcl.writer.DrawingContext;

/**
 * (CF) Character fill mode: how labels are filled and edged (mode 0-3, edge pen).
 */
public class CharacterFontCommand extends ValuesCommand
{
	protected String getMnemonic()
	{
		return "CF";
	}

	public void apply(DrawingContext context)
	{
		context.getPlotter().setSize((int)value(0, 0), (int)value(1, 0));
	}
}
