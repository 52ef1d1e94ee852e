/*
 * Parses a page index and, on apply, stores it on the context only when it lies in 0..32767.
 * Values outside that range are dropped without error.
 */
package aspose.pcl.command2;

import aspose.pcl.command.PclCommand;
import aspose.pcl.writer.DrawingContext;

/** Sets the page index number.
  */
public class PageIndexCommand extends PclCommand {

    private int index = -1;

    @Override public int parseArgs(String args) {
        index = Integer.parseInt(args.substring(2, args.length() - 1));
        return 0;
    }

    @Override public void apply(DrawingContext context) {
        if (index > -1 && index < 0x8000)
            context.setPageIndex(index);
    }

    @Override public String toString() {
        return PREFIX + "&p#I".replace("#",String.valueOf(index));
    }
}
