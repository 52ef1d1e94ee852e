/*
 * Parses a command's number, then, for values 6 and up, decodes the command's data into the
 * context's color spec; toString writes the command back with its data.
 */
package aspose.pcl.command2;

import aspose.pcl.command.PclCommand;
import aspose.pcl.writer.DrawingContext;

/** Decodes a color spec from the command data when the value is at least 6.
  */
public class PaletteCommand extends PclCommand {

    private int color = -1;

    @Override public int parseArgs(String args) {
        // Skips the two prefix characters and the final letter, so "*v6W" gives 6.
        color = Integer.parseInt(args.substring(2, args.length() - 1));
        return color;
    }

    @Override public void apply(DrawingContext context) {
        if (color >= 6) context.setColorSpec(
            aspose.pcl.color.ColorSpecFactory.decode(argument()));
    }

    @Override public String toString() {
        StringBuilder builder = new StringBuilder(PREFIX);
        builder.append("*v#W".replace("#",String.valueOf(color)));
        builder.append(dataText(argument()));
        return builder.toString();
    }
}
