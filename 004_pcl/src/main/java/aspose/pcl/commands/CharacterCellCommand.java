/*
 * Reads the number from a "*c#E" sequence and hands it to the font manager as the character code,
 * so "*c65E" leads to setCharCode(65).
 */
package aspose.pcl.commands;

import aspose.pcl.writer.DrawingContext;

/**
 * Handles the {@code *c#E} escape sequence.
 */
public class CharacterCellCommand extends AbstractFontCommand {
    private int index = 0;

    @Override
    public int parse(String escapeSequence) {
        // The two-character "*c" prefix and the terminator are cut off, and a body that is not a
        // number throws NumberFormatException.
        index = Integer.parseInt(escapeSequence.substring(2, escapeSequence.length() - 1));
        return 0;
    }

    @Override
    public void execute(DrawingContext context) {
        context.getFontManager().setCharCode(index);
    }

    @Override
    public String toString() {
        return ESCAPE + "*c#E".replace("#", String.valueOf(index));
    }
}
