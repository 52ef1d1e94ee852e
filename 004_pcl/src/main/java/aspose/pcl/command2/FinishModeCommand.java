/*
 * Parses a finish mode number and, on apply, sets the enum constant at that ordinal on the color
 * state for 0 or 1. Every other value is ignored.
 */
package aspose.pcl.command2;

import aspose.pcl.command.PclCommand;
import aspose.pcl.writer.DrawingContext;

/** Sets the finish mode; only 0 and 1 are accepted.
  */
public class FinishModeCommand extends PclCommand {

    private int finishMode = -1;

    @Override public int parseArgs(String args) {
        finishMode = Integer.parseInt(args.substring(2, args.length() - 1));
        return 0;
    }

    @Override public void apply(DrawingContext context) {
        // The check keeps the values() index within the first two constants, so no out-of-bounds
        // lookup can occur.
        if (finishMode == 0 || finishMode == 1)
            context.getColorState().setFinishMode(
                aspose.pcl.color.FinishMode.values()[finishMode]);
    }

    @Override public String toString() {
        return PREFIX + "*b#F".replace("#",String.valueOf(finishMode));
    }
}
