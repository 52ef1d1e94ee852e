/*
 * Parses an integer and, on apply, feeds the argument data to the color state's plane reader, but
 * only when the value is 7 to 32767.
 */
package aspose.pcl.command2;

import aspose.pcl.command.PclCommand;
import aspose.pcl.writer.DrawingContext;

/** Reads plane data from the command when the value is above 6 and below 32768.
  */
public class ColorModeCommand extends PclCommand {

    private int mode = -1;

    @Override public int parseArgs(String args) {
        // Keeps the text between the first two characters and the last one, so "ab12W" yields 12;
        // a non-numeric middle throws NumberFormatException.
        mode = Integer.parseInt(args.substring(2, args.length() - 1));
        return mode;
    }

    @Override public void apply(DrawingContext context) {
        if (mode > 6 && mode < 0x8000)
                aspose.pcl.color.ColorSpecFactory
                .readPlanes(argument(), context.getColorState());
    }

    @Override public String toString() {
        return PREFIX + "*m#W".replace("#", String.valueOf(mode));
    }
}
