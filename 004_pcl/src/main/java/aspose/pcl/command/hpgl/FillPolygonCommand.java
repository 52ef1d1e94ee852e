package aspose.pcl.command.hpgl;

import aspose.pcl.vector.FillMethod;
import aspose.pcl.writer.DrawingContext;

/**
 * (FP) Fill polygon: fills the polygon defined in polygon mode, by the even-odd (0) or non-zero winding (1) rule.
 */
public class FillPolygonCommand extends ValuesCommand
{
	protected String getMnemonic()
	{
		return "FP";
	}

	public void apply(DrawingContext context)
	{
		int method = (int)value(0, 0);
		context.getPlotter().addFill(true, FillMethod.values()[method == 1 ? 1 : 0]);
	}
}
