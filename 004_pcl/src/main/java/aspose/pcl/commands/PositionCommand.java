package aspose.pcl.commands;

import aspose.pcl.commands.PclCommand;
import aspose.pcl.writer.DrawingContext;

/**
 * Handles the {@code &p#X} escape sequence followed by its data.
 * <p/>
 * X upper case 'X' as terminator
 */
public class PositionCommand extends PclCommand {
    private int position;

    @Override
    public int parse(String escapeSequence) {
        // "&p5X" gives 5.
        position = Integer.parseInt(escapeSequence.substring(2, escapeSequence.length() - 1));
        // The number is returned because this sequence is followed by data, which execute prints.
        return position;
    }

    @Override
    public void execute(DrawingContext context) {
        context.printData(this.getData());
    }

    @Override
    public String toString() {
        return ESCAPE + "&p#X".replace("#", String.valueOf(position));
    }
}
