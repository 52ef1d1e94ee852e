/*
 * Parses one integer and, when it is not negative, applies it as the layout's left margin;
 * toString writes it back as PREFIX plus "&a#L".
 */
package aspose.pcl.command.layout;

import aspose.pcl.command.PclCommand;
import aspose.pcl.writer.DrawingContext;

public class IndentCommand extends PclCommand {
    /**
     * -10 marks a command not yet parsed: apply skips it and toString prints -10.
     */
    private int value = -10;

    @Override
    public int parseValue(String command) {
        value = Integer.parseInt(command.substring(2, command.length() - 1));
        return 0;
    }

    @Override
    public void apply(DrawingContext context) {
        // Zero is applied.
        if(value > -1) {
            context.getLayout().setLeftMargin(value);
        }
    }

    @Override
    public String toString() {
        String commandStr = PclCommand.PREFIX + "&a#L";
        commandStr = commandStr.replace("#", String.valueOf(value));
        return commandStr;
    }
}
