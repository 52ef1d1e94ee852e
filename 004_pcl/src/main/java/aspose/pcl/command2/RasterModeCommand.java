/*
 * Parses a mode code, which may be negative because parseInt accepts a leading minus. On apply it
 * replaces the context's color spec with one built from that code, but only for -3, 1 or 3.
 */
package aspose.pcl.command2;

import aspose.pcl.command.PclCommand;
import aspose.pcl.writer.DrawingContext;

/** Sets a color spec created from the code when it is -3, 1 or 3.
  */
public class RasterModeCommand extends PclCommand {

    private int rasterMode = -1;

    @Override public int parseArgs(String args) {
        rasterMode = Integer.parseInt(args.substring(2, args.length() - 1));
        return 0;
    }

    @Override public void apply(DrawingContext context) {
        if (rasterMode == -3 || rasterMode == 1 || rasterMode == 3)
            context.setColorSpec(
                aspose.pcl.color.ColorSpecFactory.createByCode(rasterMode));
    }

    @Override public String toString() {
        return PREFIX + "*r#U".replace("#",String.valueOf(rasterMode));
    }
}
