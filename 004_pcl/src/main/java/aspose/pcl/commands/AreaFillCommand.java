package aspose.pcl.commands;

import aspose.pcl.writer.DrawingContext;

/**
 * Handles the {@code *c#D} escape sequence.
 * <p/>
 * D upper case 'D' as terminator
 */
public class AreaFillCommand extends AbstractFontCommand {
    private int index = 0;

    @Override
    public int parse(String escapeSequence) {
        // "*c5D" gives 5.
        index = Integer.parseInt(escapeSequence.substring(2, escapeSequence.length() - 1));
        return 0;
    }

    @Override
    public void execute(DrawingContext context) {
        // Sets the id that ClipCommand mode 6 later reads through getFontId.
        context.getFontManager().setId(index);
    }

    @Override
    public String toString() {
        return ESCAPE + "*c#D".replace("#", String.valueOf(index));
    }
}
