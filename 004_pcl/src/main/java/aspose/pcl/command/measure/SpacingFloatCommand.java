/*
 * Reads one float and sets the layout's vertical offset after converting it with
 * LayoutUtils.tenthsToPoints. toString writes PREFIX plus "&l#Z".
 */
package aspose.pcl.command.measure;

import aspose.pcl.command.PclCommand;
import aspose.pcl.render.LayoutUtils;
import aspose.pcl.writer.DrawingContext;

public class SpacingFloatCommand extends PclCommand {
    private float value;

    @Override
    public int parseValue(String command) {
        value = Float.parseFloat(command.substring(2, command.length() - 1));
        return 0;
    }

    @Override
    public void apply(DrawingContext context) {
        // There is no range check, so negative values pass through as negative offsets.
        context.getLayout().setVerticalOffset(LayoutUtils.tenthsToPoints(value));
    }

    @Override
    public String toString() {
        String valueStr = decimalFormat.format(value);
        String commandStr = PclCommand.PREFIX + "&l#Z";
        commandStr = commandStr.replace("#", valueStr);
        return commandStr;
    }
}
