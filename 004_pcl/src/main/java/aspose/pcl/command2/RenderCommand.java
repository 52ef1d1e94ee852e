/*
 * Parses an ordinal and, on apply, sets the color state's render algorithm to the enum constant at
 * that position.
 */
package aspose.pcl.command2;

import aspose.pcl.command.PclCommand;
import aspose.pcl.color.RenderAlgorithm;
import aspose.pcl.writer.DrawingContext;

/** Selects the render algorithm by its ordinal.
  */
public class RenderCommand extends PclCommand {

    private int renderAlgorithm = -1;

    @Override public int parseArgs(String args) {
        renderAlgorithm = Integer.parseInt(args.substring(2,
                args.length() - 1));
        return 0;
    }

    @Override public void apply(DrawingContext context) {
        RenderAlgorithm[] algorithms = RenderAlgorithm.values();
        // The bound comes from values().length, so the accepted range follows the number of enum
        // constants. Negative or too-large ordinals are ignored rather than throwing.
        if (renderAlgorithm > -1 && renderAlgorithm < algorithms.length)
            context.getColorState().setRenderAlgorithm(
                    algorithms[renderAlgorithm]);
    }

    @Override public String toString() {
        return PREFIX + "*t#J".replace("#",String.valueOf(renderAlgorithm));
    }
}
