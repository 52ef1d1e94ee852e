/*
 * Parses a decimal X coordinate and, on apply, stores it as the color state's pending X only when
 * it lies strictly between -32768 and 32768. toString formats it with formatNumber and unit.
 */
package aspose.pcl.command2;

import aspose.pcl.command.PclCommand;
import aspose.pcl.writer.DrawingContext;

/** Sets the X coordinate for the vector.
  */
public class VectorXCommand extends PclCommand {

    private float x = -0x8000;

    @Override public int parseArgs(String args) {
        x = Float.parseFloat(args.substring(2, args.length() - 1));
        return 0;
    }

    @Override public void apply(DrawingContext context) {
        if (x > -0x8000 && x < 0x8000) context.getColorState().setPendingX(x);
    }

    @Override public String toString() {
        String formatted = formatNumber(x, unit);
        return PREFIX + "*v#A".replace("#", formatted);
    }
}
