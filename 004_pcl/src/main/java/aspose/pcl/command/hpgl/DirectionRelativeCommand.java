package aspose.pcl.command.hpgl;

import aspose.pcl.writer.DrawingContext;

import java.awt.geom.Rectangle2D;

/**
 * (DR) Relative direction: the label direction as run and rise in percent of the P1-P2 frame.
 */
public class DirectionRelativeCommand extends ValuesCommand
{
	protected String getMnemonic()
	{
		return "DR";
	}

	public void apply(DrawingContext context)
	{
		Rectangle2D imageArea = context.getPlotter().getImageArea();
		float run = value(0, 1);
		float rise = value(1, 0);
		context.getPlotter().getLabelSettings().setDirection((float)(run * imageArea.getWidth() / 100), (float)(rise * imageArea.getHeight() / 100));
	}
}
