/*
 * Turns underlining on in the drawing context for an "&d#D" sequence whose number is not negative.
 */
package aspose.pcl.commands;

import aspose.pcl.writer.DrawingContext;

/**
 * &d#D
 * D upper case 'D' as terminator
 */
public class UnderlineCommand extends AbstractFontCommand {
    private int index;

    @Override
    public int parse(String escapeSequence) {
        // A body that is not a number, as in "&dxD", becomes 0, and 0 still turns underlining on.
        try {
            index = Integer.parseInt(escapeSequence.substring(2, escapeSequence.length() - 1));
        } catch (NumberFormatException ex) {
            index = 0;
        }
        return 0;
    }

    @Override
    public void execute(DrawingContext context) {
        // Only a negative number, as in "&d-1D", leaves underlining unchanged.
        if (index > -1) {
            context.setUnderline(true);
        }
    }

    @Override
    public String toString() {
        return ESCAPE + "&d#D".replace("#", String.valueOf(index));
    }
}
