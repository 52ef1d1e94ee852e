/*
 * Parses a decimal Y coordinate and, on apply, stores it as the color state's pending Y only when
 * it lies strictly between -32768 and 32768. toString formats it with formatNumber and unit.
 */
package aspose.pcl.command2;

import aspose.pcl.command.PclCommand;
import aspose.pcl.writer.DrawingContext;

/** Sets the Y coordinate for the vector.
  */
public class VectorYCommand extends PclCommand {

    private float y = -0x8000;

    @Override public int parseArgs(String args) {
        y = Float.parseFloat(args.substring(2, args.length() - 1));
        return 0;
    }

    @Override public void apply(DrawingContext context) {
        if (y > -0x8000 && y < 0x8000) context.getColorState().setPendingY(y);
    }

    @Override public String toString() {
        String formatted = formatNumber(y, unit);
        return PREFIX +"*v#B".replace("#", formatted);
    }
}
