package aspose.pcl.command.layout;

import aspose.pcl.command.PclCommand;
import aspose.pcl.writer.DrawingContext;

/**
 * The parsed value is logged and written back by toString; apply turns the skip off for 0, on otherwise.
 */
public class PerforationSkipCommand extends PclCommand {
    private int value;

    @Override
    public int parseValue(String command) {
        value = Integer.parseInt(command.substring(2, command.length() - 1));
        System.out.println("Perforation Skip Command is executed: " + value);
        return 0;
    }

    @Override
    public void apply(DrawingContext context) {
        // Value 0 turns the perforation skip off.
        context.getLayout().skipPerforation(value != 0);
    }

    @Override
    public String toString() {
        String commandStr = PclCommand.PREFIX + "&l#L";
        commandStr = commandStr.replace("#", String.valueOf(value));
        return commandStr;
    }
}
