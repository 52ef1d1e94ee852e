package aspose.pcl.rectangle;

import aspose.pcl.command.PclCommand;
import aspose.pcl.render.LayoutUtils;
import aspose.pcl.writer.DrawingContext;

/*
 * (*c<Vertical units>B):Set the vertical size of the rectangle to be rendered.
 * <Vertical units> :integer (in units of the page resolution)
 */
public class RectHeightUnitsCommand extends PclCommand {

	private int heightUnits;

	public int parse(String pclCommand) {
		// Drops the two-character prefix and the final letter, leaving only the integer.
		this.heightUnits = Integer.parseInt(pclCommand.substring(2, pclCommand.length()-1));
		return 0;
	}

	@Override
	public void execute(DrawingContext dc) {
		// Only 1 to 32767 is accepted. The value is scaled to points using the page resolution.
		if(this.heightUnits > 0 && this.heightUnits < 32768){
			dc.getPosition().setCellHeight(LayoutUtils.scaleToPoints((float)this.heightUnits, dc.getPage().getDpi()));
		}
		
	}
	@Override
	public String toString() {
		return PclCommand.PREFIX + "*c#B".replace("#", String.valueOf(this.heightUnits));
	}
	
}
