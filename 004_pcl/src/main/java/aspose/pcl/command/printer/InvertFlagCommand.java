/*
 * Parses one integer flag that sets source transparency on the context; toString writes PREFIX
 * plus "*v#N".
 */
package aspose.pcl.command.printer;

import aspose.pcl.command.PclCommand;
import aspose.pcl.writer.DrawingContext;

public class InvertFlagCommand extends PclCommand {
    private int value;

    @Override
    public int parseValue(String command) {
        value = Integer.parseInt(command.substring(2, command.length() - 1));
        return 0;
    }

    @Override
    public void apply(DrawingContext context) {
        // 0 makes the source transparent and 1 makes it opaque, as the 'n' flag does in
        // CompositeFlagsCommand; any other value leaves the setting unchanged.
        if (value == 0 || value == 1) {
            if (value == 0) {
                context.setSourceTransparent(true);
            } else {
                context.setSourceTransparent(false);
            }
        }
    }

    @Override
    public String toString() {
        String commandStr = PclCommand.PREFIX + "*v#N";
        commandStr = commandStr.replace("#", String.valueOf(value));
        return commandStr;
    }
}
