/*
 * Selects a pen by palette index: parseArgs reads the number between the prefix and the final
 * letter, and apply commits it only when it lies within the palette's entries.
 */
package aspose.pcl.command2;

import aspose.pcl.command.PclCommand;
import aspose.pcl.writer.DrawingContext;

/** Selects the pen by an index into the current palette.
  */
public class PenIndexCommand extends PclCommand {

    private int index = -1;

    @Override public int parseArgs(String args) {
        index = Integer.parseInt(args.substring(2, args.length() - 1));
        return 0;
    }

    @Override public void apply(DrawingContext context) {
        // Keeps the default -1 and out-of-range indexes away from commitColor.
        if (index > -1 && index < context.getColorState().getPalette().getEntries().length) {
            context.getColorState().commitColor(index);
        }
    }

    @Override public String toString() {
        String formatted = Integer.toString(index);
        return PREFIX + "*v#I".replace("#", formatted);
    }
}
