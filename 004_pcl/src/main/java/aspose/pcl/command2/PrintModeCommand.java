/*
 * Parses a mode flag and, on apply, clears the context's print mode for 0 or sets it for 1. Other
 * values, including the initial -1, do nothing.
 */
package aspose.pcl.command2;

import aspose.pcl.command.PclCommand;
import aspose.pcl.writer.DrawingContext;

/** Clears (0) or sets (1) the print mode.
  */
public class PrintModeCommand extends PclCommand {

    private int printMode = -1;

    @Override public int parseArgs(String args) {
        printMode = Integer.parseInt(args.substring(2, args.length() - 1));
        return 0;
    }

    @Override public void apply(DrawingContext context) {
        if (printMode == 0) context.clearPrintMode();
        else if (printMode == 1) context.setPrintMode();
    }

    @Override public String toString() {
        return PREFIX + "*p#P".replace("#",String.valueOf(printMode));
    }
}
