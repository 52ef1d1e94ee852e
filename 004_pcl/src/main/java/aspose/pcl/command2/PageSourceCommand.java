/*
 * Parses a paper source number and, on apply, stores it on the context only when it lies in
 * 0..32767. Other values leave the current source in place.
 */
package aspose.pcl.command2;

import aspose.pcl.command.PclCommand;
import aspose.pcl.writer.DrawingContext;

/** Sets the paper source.
  */
public class PageSourceCommand extends PclCommand {

    private int source = -1;

    @Override public int parseArgs(String args) {
        source = Integer.parseInt(args.substring(2, args.length() - 1));
        return 0;
    }

    @Override public void apply(DrawingContext context) {
        if (source > -1 && source < 0x8000)
            context.setPageSource(source);
    }

    @Override public String toString() {
        return PREFIX + "&p#S".replace("#",String.valueOf(source));
    }
}
