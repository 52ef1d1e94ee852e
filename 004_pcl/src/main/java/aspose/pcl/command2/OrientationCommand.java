/*
 * Parses a flag and, on apply, sets the color state's orientation to false for 0 and true for 1.
 * Any other value, including the unparsed -1, changes nothing.
 */
package aspose.pcl.command2;

import aspose.pcl.command.PclCommand;
import aspose.pcl.writer.DrawingContext;

/** Turns the orientation flag off (0) or on (1).
  */
public class OrientationCommand extends PclCommand {

    private int flag = -1;

    @Override public int parseArgs(String args) {
        flag = Integer.parseInt(args.substring(2, args.length() - 1));
        return 0;
    }

    @Override public void apply(DrawingContext context) {
        if (flag == 0) context.getColorState().setOrientation(false);
        else if (flag == 1) context.getColorState().setOrientation(true);
    }

    @Override public String toString() {
        return PREFIX + "&b#M".replace("#",String.valueOf(flag));
    }
}
