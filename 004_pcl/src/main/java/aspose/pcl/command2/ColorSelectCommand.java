/*
 * Parses an integer and, on apply, always feeds the argument data to the color state's treatment
 * reader. The parsed value plays no part in apply and is only returned and printed by toString.
 */
package aspose.pcl.command2;

import aspose.pcl.command.PclCommand;
import aspose.pcl.writer.DrawingContext;

/** Reads treatment data from the command.
  */
public class ColorSelectCommand extends PclCommand {

    private int select = -1;

    @Override public int parseArgs(String args) {
        select = Integer.parseInt(args.substring(2, args.length() - 1));
        return select;
    }

    @Override public void apply(DrawingContext context) {
        aspose.pcl.color.ColorSpecFactory
                .readTreatment(argument(), context.getColorState());
    }

    @Override public String toString() {
        return PREFIX + "*o#W".replace("#",String.valueOf(select));
    }
}
