/*
 * Parses one integer. For 0 or 1, apply moves the pattern origin to the current cursor position;
 * for 0 alone it also rotates the pattern to the layout's print direction. toString writes PREFIX
 * plus "*p#R".
 */
package aspose.pcl.command.printer;

import aspose.pcl.command.PclCommand;
import aspose.pcl.writer.DrawingContext;

public class CursorPositionCommand extends PclCommand {
    private int value;

    @Override
    public int parseValue(String command) {
        value = Integer.parseInt(command.substring(2, command.length() - 1));
        return 0;
    }

    @Override
    public void apply(DrawingContext context) {
        // Values outside 0 and 1 change neither origin nor rotation.
        if (value >= 0 && value < 2) {
            context.getPatternManager().setPatternOrigin(context.getLayout().getCursorPosition().x, context.getLayout().getCursorPosition().y);
            // With value 1, or with a print direction of 0, the pattern rotation keeps whatever it
            // had before.
            if (value == 0 && context.getLayout().getPrintDirection() != 0) {
                context.getPatternManager().setPatternRotation(context.getLayout().getPrintDirection());
            }
        }
    }

    @Override
    public String toString() {
        String commandStr = PclCommand.PREFIX + "*p#R";
        commandStr = commandStr.replace("#", String.valueOf(value));
        return commandStr;
    }
}
