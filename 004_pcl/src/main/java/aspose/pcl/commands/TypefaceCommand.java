/*
 * Maps an "(s#T" or ")s#T" typeface number to a font name through FontSettings, sets it as the
 * typeface for the named side, and then reapplies the font.
 */
package aspose.pcl.commands;

import aspose.pcl.model.FontSettings;
import aspose.pcl.writer.DrawingContext;

/**
 * s upper case 'T' as terminator
 */
public class TypefaceCommand extends AbstractFontCommand {
    private int typeface;

    @Override
    public int parse(String escapeSequence) {

        checkPrefix(escapeSequence);

        typeface = Integer.parseInt(escapeSequence.substring(2, escapeSequence.length() - 1));
        return 0;
    }

    @Override
    public void execute(DrawingContext context) {
        // Only values from 10 to 65535 are used, so 4099 passes while 5 returns early and changes
        // nothing.
        if (typeface <= 9 || typeface >= 65536) {
            return;
        }

        String font = FontSettings.getFontName(typeface);
        context.getFontSelection().setTypeface(font, this.getOpenParen());

        context.applyFont(this.getOpenParen());
    }

    @Override
    public String toString() {
        return applySide(ESCAPE + "(s#T".replace("#", String.valueOf(typeface)));
    }
}
