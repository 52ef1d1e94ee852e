/*
 * Parses a decimal Z coordinate and, on apply, stores it as the color state's pending Z only when
 * it lies strictly between -32768 and 32768. toString formats it with formatNumber and unit.
 */
package aspose.pcl.command2;

import aspose.pcl.command.PclCommand;
import aspose.pcl.writer.DrawingContext;

/** Sets the Z coordinate for the vector.
  */
public class VectorZCommand extends PclCommand {

    private float z = -0x8000;

    @Override public int parseArgs(String args) {
        z = Float.parseFloat(args.substring(2, args.length() - 1));
        return 0;
    }

    @Override public void apply(DrawingContext context) {
        if (z > -0x8000 && z < 0x8000) context.getColorState().setPendingZ(z);
    }

    @Override public String toString() {
        String formatted = formatNumber(z, unit);
        return PREFIX + "*v#C".replace("#", formatted);
    }
}
