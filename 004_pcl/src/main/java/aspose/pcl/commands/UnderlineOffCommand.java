/*
 * Turns underlining off in the drawing context for the fixed "&d@" sequence, and parse reads
 * nothing from the sequence.
 */
package aspose.pcl.commands;

import aspose.pcl.writer.DrawingContext;

/**
 * &d@
 */
public class UnderlineOffCommand extends AbstractFontCommand {
    @Override
    public int parse(String escapeSequence) {
        return 0;
    }

    @Override
    public void execute(DrawingContext context) {
        context.setUnderline(false);
    }

    @Override
    public String toString() {
        return ESCAPE + "&d@";
    }
}
