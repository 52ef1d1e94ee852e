/*
 * Selects a stored font. parse reads the id between the '(' or ')' and the 'X' terminator, and
 * execute looks that id up in the font manager and passes the spec to the font selection for that
 * side.
 */
package aspose.pcl.commands;

import aspose.pcl.document.FontSpec;
import aspose.pcl.exception.InvalidFontEscapeSequenceException;
import aspose.pcl.writer.DrawingContext;

/**
 * Selects a font by its id, X upper case 'X' as terminator
 */
public class FontIdCommand extends AbstractFontCommand {
    private int fontId = -1;

    @Override
    public int parse(String escapeSequence) {

        // Only one character is checked, not "(s", because the id follows the parenthesis
        // directly, so "(10X" gives 10.
        if (!escapeSequence.startsWith("(") && !escapeSequence.startsWith(")")) {
            throw new InvalidFontEscapeSequenceException(escapeSequence.substring(0, 0));
        } else if (escapeSequence.charAt(0) == ')') {
            // No branch sets it back to true, so the '(' case relies on the field's initial value
            // of true.
            openParen = false;
        }

        fontId = Integer.parseInt(escapeSequence.substring(1, escapeSequence.length() - 1));
        return 0;
    }

    @Override
    public void execute(DrawingContext context) {

        // Ids outside 0 to 32767 are ignored, and that includes the unset -1.
        if (fontId <= -1 || fontId >= 32768) {
            return;
        }

        FontSpec spec = context.getFontManager().getFont(fontId);
        context.getFontSelection().selectFont(spec, openParen);
    }

    @Override
    public String toString() {
        return applySide(ESCAPE + "(#X".replace("#", String.valueOf(fontId)));
    }
}
