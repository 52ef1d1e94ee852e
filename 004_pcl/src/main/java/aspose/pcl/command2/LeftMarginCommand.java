/*
 * Parses an integer and, on apply, passes the argument data to the color state's color-table
 * reader only when it is 0 or 770. parseArgs returns the parsed value, and toString prints it back
 * with the same wrapper.
 */
package aspose.pcl.command2;

import aspose.pcl.command.PclCommand;
import aspose.pcl.writer.DrawingContext;

/** Reads a color table from the command data when the value is 0 or 770.
  */
public class LeftMarginCommand extends PclCommand {

    private int margin = -1;

    @Override public int parseArgs(String args) {
        margin = Integer.parseInt(args.substring(2, args.length() - 1));
        return margin;
    }

    @Override public void apply(DrawingContext context) {
        if (margin == 0 || margin == 770)
            aspose.pcl.color.ColorSpecFactory
                    .readColorTable(argument(), context.getColorState());
    }

    @Override public String toString() {
        return PREFIX + "*l#W".replace("#", String.valueOf(margin));
    }
}
