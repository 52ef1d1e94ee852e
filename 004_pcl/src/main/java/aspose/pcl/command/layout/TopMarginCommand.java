/*
 * Parses one integer and, when it is not negative, applies it as the layout's right margin;
 * toString writes PREFIX plus "&a#M".
 */
package aspose.pcl.command.layout;

import aspose.pcl.command.PclCommand;
import aspose.pcl.writer.DrawingContext;

public class TopMarginCommand extends PclCommand {
    /**
     * -10 marks a command not yet parsed, and apply skips it.
     */
    private int value = -10;

    @Override
    public int parseValue(String command) {
        value = Integer.parseInt(command.substring(2, command.length() - 1));
        return 0;
    }

    @Override
    public void apply(DrawingContext context) {
        if(value > -1){
            context.getLayout().setRightMargin(value);
        }
    }

    @Override
    public String toString() {
        String commandStr = PclCommand.PREFIX + "&a#M";
        commandStr = commandStr.replace("#", String.valueOf(value));
        return commandStr;
    }
}
