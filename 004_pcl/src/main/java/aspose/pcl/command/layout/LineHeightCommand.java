/*
 * Reads one float and passes it to the layout as the horizontal motion index; toString writes it
 * back as PREFIX plus "&k#H" using the inherited formatFloat.
 */
package aspose.pcl.command.layout;

import aspose.pcl.command.PclCommand;
import aspose.pcl.writer.DrawingContext;

public class LineHeightCommand extends PclCommand {
    private float value;

    @Override
    public int parseValue(String command) {
        value = Float.parseFloat(command.substring(2, command.length() - 1));
        return 0;
    }

    @Override
    public void apply(DrawingContext context) {
        // There is no range check, so negative or zero values are passed to the layout as parsed.
        context.getLayout().setHorizontalMotionIndex(value);
    }

    @Override
    public String toString() {
        String valueStr = formatFloat(value, precision);
        String commandStr = PclCommand.PREFIX + "&k#H";
        commandStr = commandStr.replace("#", valueStr);
        return commandStr;
    }
}
