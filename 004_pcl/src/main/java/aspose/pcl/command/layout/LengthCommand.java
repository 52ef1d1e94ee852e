/*
 * Parses one number and passes it to the context as the line spacing, with no range check;
 * toString writes it back as PREFIX plus "&l#D".
 */
package aspose.pcl.command.layout;

import aspose.pcl.command.PclCommand;
import aspose.pcl.writer.DrawingContext;

public class LengthCommand extends PclCommand {
    private int value;

    @Override
    public int parseValue(String command) {
        String packedValue = command.substring(2, command.length() - 1);
        // A value with a decimal point is cast to int, which truncates toward zero: "7.9" becomes
        // 7 and "-2.5" becomes -2. toString then prints the integer, so the fraction is lost.
        if (packedValue.indexOf('.') > -1) {
            value = (int) Float.parseFloat(packedValue);
        } else {
            value = Integer.parseInt(packedValue);
        }
        return 0;
    }

    @Override
    public void apply(DrawingContext context) {
        context.setLineSpacing(value);
    }

    @Override
    public String toString() {
        String commandStr = PclCommand.PREFIX + "&l#D";
        commandStr = commandStr.replace("#", String.valueOf(value));
        return commandStr;
    }
}
