/*
 * Parses one integer mode and runs the matching pattern-manager action; toString writes PREFIX
 * plus "*c#Q".
 */
package aspose.pcl.command.printer;

import aspose.pcl.command.PclCommand;
import aspose.pcl.writer.DrawingContext;

public class RenderModeCommand extends PclCommand {
    private int value;

    @Override
    public int parseValue(String command) {
        value = Integer.parseInt(command.substring(2, command.length() - 1));
        return 0;
    }

    @Override
    public void apply(DrawingContext context) {
        // 0 calls clearPatterns, 1 removeEmptyPatterns and 2 removeUserPattern, while 4 and 5 set
        // the pattern flag on and off. Mode 3, negatives and larger values fall to default and
        // change nothing. This matches the 'q' handling in RasterCommand.
        switch (value) {
            case 0:
                context.getPatternManager().clearPatterns();
                break;
            case 1:
                context.getPatternManager().removeEmptyPatterns();
                break;
            case 2:
                context.getPatternManager().removeUserPattern();
                break;
            case 4:
                context.getPatternManager().setPatternFlag(true);
                break;
            case 5:
                context.getPatternManager().setPatternFlag(false);
                break;
            default:
                break;
        }
    }

    @Override
    public String toString() {
        String commandStr = PclCommand.PREFIX + "*c#Q";
        commandStr = commandStr.replace("#", String.valueOf(value));
        return commandStr;
    }
}
