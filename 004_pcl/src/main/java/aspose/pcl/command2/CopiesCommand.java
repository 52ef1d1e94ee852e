/*
 * Parses a copy count and, on apply, stores it on the context only when it is 0, 1, 2 or 6. Any
 * other value, including the initial -1, leaves the context unchanged.
 */
package aspose.pcl.command2;

import aspose.pcl.command.PclCommand;
import aspose.pcl.writer.DrawingContext;

/** Sets the number of copies; accepts 0 to 2 and 6.
  */
public class CopiesCommand extends PclCommand {

    private int copies = -1;

    @Override public int parseArgs(String args) {
        copies = Integer.parseInt(args.substring(2, args.length() - 1));
        return 0;
    }

    @Override public void apply(DrawingContext context) {
        if ((copies > -1 && copies < 0x3) || copies == 0x6)
            context.setCopies(copies);
    }

    @Override public String toString() {
        return PREFIX + "&p#C".replace("#",String.valueOf(copies));
    }
}
