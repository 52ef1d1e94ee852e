/*
 * Parses one integer and keeps it only so toString can write PREFIX plus "&l#S". apply does
 * nothing with it.
 */
package aspose.pcl.command.measure;

import aspose.pcl.command.PclCommand;
import aspose.pcl.writer.DrawingContext;

public class SimplexDuplexCommand extends PclCommand {
    private int value;

    @Override
    public int parseValue(String command) {
        value = Integer.parseInt(command.substring(2, command.length() - 1));
        // Only positive values are logged to standard output; 0 and negatives are parsed silently.
        if(value > 0){
            System.out.println("Simplex/Duplex Command is executed: " + value);
        }
        return 0;
    }

    @Override
    public void apply(DrawingContext context) {
        // Simplex/duplex mode is ignored
    }

    @Override
    public String toString() {
        String commandStr = PclCommand.PREFIX + "&l#S";
        commandStr = commandStr.replace("#", String.valueOf(value));
        return commandStr;
    }
}
