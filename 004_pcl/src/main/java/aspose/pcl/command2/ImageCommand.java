/*
 * Parses an integer and, on apply, passes the argument data to the color state's range reader only
 * when the value equals 8. parseArgs returns the parsed value rather than 0.
 */
package aspose.pcl.command2;

import aspose.pcl.command.PclCommand;
import aspose.pcl.writer.DrawingContext;

/** Reads range data from the command when the value is 8.
  */
public class ImageCommand extends PclCommand {

    private int image = -1;

    @Override public int parseArgs(String args) {
        image = Integer.parseInt(args.substring(2, args.length() - 1));
        return image;
    }

    @Override public void apply(DrawingContext context) {
        if (image == 8)
            aspose.pcl.color.ColorSpecFactory
                    .readRangeAB(argument(), context.getColorState());
    }

    @Override public String toString() {
        return PREFIX + "*i#W".replace("#",String.valueOf(image));
    }
}
