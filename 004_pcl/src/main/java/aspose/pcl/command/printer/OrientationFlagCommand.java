/*
 * Parses one integer flag that sets the pattern manager's inversion; toString writes PREFIX plus
 * "*v#O".
 */
package aspose.pcl.command.printer;

import aspose.pcl.command.PclCommand;
import aspose.pcl.writer.DrawingContext;

public class OrientationFlagCommand extends PclCommand {
    private int value;

    @Override
    public int parseValue(String command) {
        value = Integer.parseInt(command.substring(2, command.length() - 1));
        return 0;
    }

    @Override
    public void apply(DrawingContext context) {
        // Only 0 turns inversion on. Every other value, such as 2 or -1, turns it off, whereas
        // CompositeFlagsCommand ignores values other than 0 and 1.
        if (value == 0) {
            context.getPatternManager().setInverted(true);
        } else {
            context.getPatternManager().setInverted(false);
        }
    }

    @Override
    public String toString() {
        String commandStr = PclCommand.PREFIX + "*v#O";
        commandStr = commandStr.replace("#", String.valueOf(value));
        return commandStr;
    }
}
