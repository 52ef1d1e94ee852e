/*
 * Parses one integer that apply never reads: apply only calls the layout's skipPerforation.
 * toString writes PREFIX plus "&l#L".
 */
package aspose.pcl.command.layout;

import aspose.pcl.command.PclCommand;
import aspose.pcl.writer.DrawingContext;

public class PerforationSkipCommand extends PclCommand {
    private int value;

    @Override
    public int parseValue(String command) {
        value = Integer.parseInt(command.substring(2, command.length() - 1));
        // Prints to standard output each time a command is parsed.
        System.out.println("Perforation Skip Command is executed: " + value);
        return 0;
    }

    @Override
    public void apply(DrawingContext context) {
        // The parsed value does not affect this call, so every parsed value triggers the same
        // skip.
        context.getLayout().skipPerforation();
    }

    @Override
    public String toString() {
        String commandStr = PclCommand.PREFIX + "&l#L";
        commandStr = commandStr.replace("#", String.valueOf(value));
        return commandStr;
    }
}
