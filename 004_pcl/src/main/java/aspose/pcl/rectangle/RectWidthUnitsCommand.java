package aspose.pcl.rectangle;

import aspose.pcl.command.PclCommand;
import aspose.pcl.render.LayoutUtils;
import aspose.pcl.writer.DrawingContext;

/*
 * (*c<Horizontal units>A):Set the horizontal size of the rectangle to be rendered.
 * <Horizontal units> :integer (in units of the page resolution)
 */
public class RectWidthUnitsCommand extends PclCommand {

	private int widthUnits;

	public int parse(String pclCommand) {
		// Drops the two-character prefix and the final letter, leaving only the integer.
		this.widthUnits = Integer.parseInt(pclCommand.substring(2, pclCommand.length()-1));
		return 0;
	}

	@Override
	public void execute(DrawingContext dc) {
		// Only 1 to 32767 is accepted. The value is scaled to points using the page resolution.
		if(this.widthUnits > 0 && this.widthUnits < 32768){
			dc.getPosition().setCellWidth(LayoutUtils.scaleToPoints((float)this.widthUnits, dc.getPage().getDpi()));
		}
		
	}
@Override
	public String toString() {
		return PclCommand.PREFIX + "*c#A".replace("#", String.valueOf(this.widthUnits));
	}

}
