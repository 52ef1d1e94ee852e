/*
 * Parses one integer and passes it to the layout as units per inch; toString writes PREFIX plus
 * "&u#D".
 */
package aspose.pcl.command.measure;

import aspose.pcl.command.PclCommand;
import aspose.pcl.writer.DrawingContext;

public class PositionIntCommand extends PclCommand {
    private int value;

    @Override
    public int parseValue(String command) {
        value = Integer.parseInt(command.substring(2, command.length() - 1));
        return 0;
    }

    @Override
    public void apply(DrawingContext context) {
        // Zero or negative values are passed through unchecked.
        context.getLayout().setUnitsPerInch(value);
    }

    @Override
    public String toString() {
        String commandStr = PclCommand.PREFIX + "&u#D";
        commandStr = commandStr.replace("#", String.valueOf(value));
        return commandStr;
    }
}
