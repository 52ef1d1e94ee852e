/*
 * Reads one float from the command string, passes it to the layout as the vertical motion index
 * when it is in range, and rebuilds the command text as PREFIX plus "&l#C" with the formatted
 * value in place of #.
 */
package aspose.pcl.command.layout;

import aspose.pcl.command.PclCommand;
import aspose.pcl.writer.DrawingContext;

public class CharacterPitchCommand extends PclCommand {
    private float value;

    @Override
    public int parseValue(String command) {
        value = Float.parseFloat(command.substring(2, command.length() - 1));
        return 0;
    }

    @Override
    public void apply(DrawingContext context) {
        // Only values from 0 through 32767 reach the layout; -1, 32768 and NaN fail the test and
        // are ignored.
        if ((value > -1) && (value < 32768)) {
            context.getLayout().setVerticalMotionIndex(value);
        }
    }

    @Override
    public String toString() {
        String valueStr = formatFloat(value, precision);
        String commandStr = PclCommand.PREFIX + "&l#C";
        commandStr = commandStr.replace("#", valueStr);
        return commandStr;
    }
}
