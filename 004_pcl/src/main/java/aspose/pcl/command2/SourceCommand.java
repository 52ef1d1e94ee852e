/*
 * Parses a palette index and, on apply, sets it as the color state's color index when it is below
 * the current palette's entry count. Unlike a pen selection, it does not commit a color.
 */
package aspose.pcl.command2;

import aspose.pcl.command.PclCommand;
import aspose.pcl.writer.DrawingContext;

/** Sets the source by an index into the current palette.
  */
public class SourceCommand extends PclCommand {

    private int source = -1;

    @Override public int parseArgs(String args) {
        source = Integer.parseInt(args.substring(2, args.length() - 1));
        return 0;
    }

    @Override public void apply(DrawingContext context) {
        if (source > -1 && source < context.getColorState().getPalette().getEntries().length)
            context.getColorState().setColorIndex(source);
    }

    @Override public String toString() {
        return PREFIX + "*v#S".replace("#",String.valueOf(source));
    }
}
