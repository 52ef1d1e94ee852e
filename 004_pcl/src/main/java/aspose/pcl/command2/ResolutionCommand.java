/*
 * Parses a decimal resolution and, on apply, stores it on the color state when it is above -1 and
 * at most 32767. Fractional values such as 0.5 are accepted.
 */
package aspose.pcl.command2;

import aspose.pcl.command.PclCommand;
import aspose.pcl.writer.DrawingContext;

/** Sets the resolution when the value is above -1 and at most 32767.
  */
public class ResolutionCommand extends PclCommand {

    private float resolution = -1;

    @Override public int parseArgs(String args) {
        resolution = Float.parseFloat(args.substring(2, args.length() - 1));
        return 0;
    }

    @Override public void apply(DrawingContext context) {
        if (resolution > -1 && resolution <= 0x7FFF)
            context.getColorState().setResolution(resolution);
    }

    @Override public String toString() {
        // String.valueOf on a float always prints a decimal part, so a resolution of 300 is
        // written as "*t300.0I" after the prefix.
        return PREFIX + "*t#I".replace("#",String.valueOf(resolution));
    }
}
