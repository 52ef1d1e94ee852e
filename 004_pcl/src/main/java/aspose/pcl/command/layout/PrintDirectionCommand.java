/*
 * Parses one integer angle, logs it on parse, and passes it to the context as the print direction
 * when it is a multiple of 90; toString writes PREFIX plus "&a#P".
 */
package aspose.pcl.command.layout;

import aspose.pcl.command.PclCommand;
import aspose.pcl.writer.DrawingContext;

public class PrintDirectionCommand extends PclCommand {
    private int value;

    @Override
    public int parseValue(String command) {
        value = Integer.parseInt(command.substring(2, command.length() - 1));
        System.out.println("Print Direction Command is executed: " + value);
        return 0;
    }

    @Override
    public void apply(DrawingContext context) {
        // 0, 180, 270, 360 and -90 all pass the test, while 45 is ignored.
        if (value % 90 == 0){
            context.setPrintDirection(value);
        }
    }

    @Override
    public String toString() {
        String commandStr = PclCommand.PREFIX + "&a#P";
        commandStr = commandStr.replace("#", String.valueOf(value));
        return commandStr;
    }
}
