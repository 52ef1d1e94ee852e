/*
 * Parses one integer and passes it to the context as the orientation when it lies from 0 through
 * 3; toString writes PREFIX plus "&l#O".
 */
package aspose.pcl.command.layout;

import aspose.pcl.command.PclCommand;
import aspose.pcl.writer.DrawingContext;

public class PageOrientationCommand extends PclCommand {
    private int value;

    @Override
    public int parseValue(String command) {
        value = Integer.parseInt(command.substring(2, command.length() - 1));
        return 0;
    }

    @Override
    public void apply(DrawingContext context) {
        // Values such as 4 or -1 are ignored and leave the current orientation unchanged.
        if(value > -1 && value < 4){
            context.setOrientation(value);
        }
    }

    @Override
    public String toString() {
        String commandStr = PclCommand.PREFIX + "&l#O";
        commandStr = commandStr.replace("#", String.valueOf(value));
        return commandStr;
    }
}
