/*
 * Reads one float and sets the layout's horizontal offset after converting it with
 * LayoutUtils.tenthsToPoints. toString writes PREFIX plus "&l#U".
 */
package aspose.pcl.command.measure;

import aspose.pcl.command.PclCommand;
import aspose.pcl.render.LayoutUtils;
import aspose.pcl.writer.DrawingContext;

public class PositionFloatCommand extends PclCommand {
    private float value;

    @Override
    public int parseValue(String command) {
        value = Float.parseFloat(command.substring(2, command.length() - 1));
        return 0;
    }

    @Override
    public void apply(DrawingContext context) {
        // There is no range check, so negative values shift the offset the other way.
        context.getLayout().setHorizontalOffset(LayoutUtils.tenthsToPoints(value));
    }

    @Override
    public String toString() {
        // Uses the inherited decimalFormat rather than formatFloat with precision.
        String valueStr = decimalFormat.format(value);
        String commandStr = PclCommand.PREFIX + "&l#U";
        commandStr = commandStr.replace("#", valueStr);
        return commandStr;
    }
}
