/*
 * Parses one integer and, when it is from 1 through 32767, passes it to the pattern manager as the
 * pattern id; toString writes PREFIX plus "*c#G".
 */
package aspose.pcl.command.printer;

import aspose.pcl.command.PclCommand;
import aspose.pcl.writer.DrawingContext;

public class GraphicsModeCommand extends PclCommand {
    private int value;

    public GraphicsModeCommand() {
        super();
    }

    @Override
    public int parseValue(String command) {
        value = Integer.parseInt(command.substring(2, command.length() - 1));
        return 0;
    }

    @Override
    public void apply(DrawingContext context) {
        // 0 is ignored here, while RasterCommand passes 0 through as a pattern id.
        if ((value > 0) && (value < 32768)) {
            context.getPatternManager().setPatternId(value);
        }
    }

    @Override
    public String toString() {
        String commandStr = PclCommand.PREFIX + "*c#G";
        commandStr = commandStr.replace("#", String.valueOf(value));
        return commandStr;
    }
}
