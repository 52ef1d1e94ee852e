/*
 * Parses one integer that apply passes to the layout as the text length; the command reports
 * itself as not printable, and toString writes PREFIX plus "&l#F".
 */
package aspose.pcl.command.layout;

import aspose.pcl.command.PclCommand;
import aspose.pcl.writer.DrawingContext;

public class LineSpacingCommand extends PclCommand {
    private int value;

    @Override
    public int parseValue(String command) {
        // An empty slice, as in a three-character input, makes parseInt throw
        // NumberFormatException.
        value = Integer.parseInt(command.substring(2, command.length() - 1));
        return 0;
    }

    @Override
    public boolean isPrintable() {
        return false;
    }

    @Override
    public void apply(DrawingContext context) {
        context.getLayout().setTextLength(value);
    }

    @Override
    public String toString() {
        String commandStr = PclCommand.PREFIX + "&l#F";
        commandStr = commandStr.replace("#", String.valueOf(value));
        return commandStr;
    }
}
