package aspose.pcl.rectangle;

import aspose.pcl.command.PclCommand;
import aspose.pcl.render.LayoutUtils;
import aspose.pcl.writer.DrawingContext;

/*
 * (*c<Vertical Points>V):Set the vertical size of the rectangle to be rendered.
 * <Vertical points> :vertical size (in decipoints)
 */
public class RectHeightCommand extends PclCommand {

	private float height;

	public int parse(String pclCommand) {
		// Drops the two-character prefix and the final letter, leaving only the number.
		this.height = Float.parseFloat(pclCommand.substring(2, pclCommand.length()-1));
		return 0;
	}
	
	@Override
	public void execute(DrawingContext dc) {
		// Zero, negative and heights of 32768 or more are ignored. Valid heights are converted
		// from decipoints to points.
		if(this.height > 0 && this.height < 32768){
			dc.getPosition().setCellHeight(LayoutUtils.tenthsToPoints(this.height));
		}
	}
	
	@Override
	public String toString() {
		String h = formatFloat(this.height, numberFormat);
		return PclCommand.PREFIX + "*c#V".replace("#", h);
	}
}
