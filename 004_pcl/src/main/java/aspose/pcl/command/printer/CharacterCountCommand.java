/*
 * Holds one count parsed from a sequence, defines a user pattern from the encoded data when
 * applied, and writes the count back as a W sequence followed by that data.
 */
package aspose.pcl.command.printer;

import aspose.pcl.command.PclCommand;
import aspose.pcl.writer.DrawingContext;

public class CharacterCountCommand extends PclCommand {
    private int value;

    @Override
    public int parseValue(String command) {
        // The count lies between the two leading characters and the final letter, and it is also
        // returned to the caller.
        value = Integer.parseInt(command.substring(2, command.length() - 1));
        return value;
    }

    @Override
    public void apply(DrawingContext context) {
        if (value > 0 && value < 32768) {
            context.getPatternManager().defineUserPattern(encodedValue());
        }
    }

    @Override
    public String toString() {
        StringBuilder value = new StringBuilder(PclCommand.PREFIX);
        String commandStr = "*c#W";
        commandStr = commandStr.replace("#", String.valueOf(this.value));
        value.append(commandStr);
        value.append(dataText(encodedValue()));
        return value.toString();
    }
}
