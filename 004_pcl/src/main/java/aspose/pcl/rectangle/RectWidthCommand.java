/*
 * Handles the width command: the decipoint value between the prefix and the final letter becomes
 * the cell width in points.
 */
package aspose.pcl.rectangle;

import aspose.pcl.command.PclCommand;
import aspose.pcl.render.LayoutUtils;
import aspose.pcl.writer.DrawingContext;

/*
 * (*c<Horizontal points>H):Set the horizontal size of the rectangle to be rendered.
 * <Horizontal points> :horizontal size (in decipoints)
 */
public class RectWidthCommand extends PclCommand {

	private float width;

	public int parse(String pclCommand) {
		this.width = Float.parseFloat(pclCommand.substring(2, pclCommand.length()-1));
		return 0;
	}

	@Override
	public void execute(DrawingContext dc) {
		if(this.width > 0 && this.width < 32768){
			dc.getPosition().setCellWidth(LayoutUtils.tenthsToPoints(this.width));
		}
		// The offsets are set to the page size on every call, even when the width is out of range
		// and left unchanged.
		dc.getPosition().setOffsetX(dc.getPage().getPageSize().x);
		dc.getPosition().setOffsetY(dc.getPage().getPageSize().y);
		
	}
	@Override
	public String toString() {
		String w = formatFloat(this.width, numberFormat);
		return PclCommand.PREFIX + "*c#H".replace("#", w);
	}

}
