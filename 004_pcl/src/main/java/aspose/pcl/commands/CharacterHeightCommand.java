/*
 * Parses an "(s#H" or ")s#H" sequence into a float, passes it to the font selection through
 * setPitch for the side the sequence names, and reapplies the font. parse must run before execute
 * and toString so that the side and the value are set.
 */
package aspose.pcl.commands;

import aspose.pcl.writer.DrawingContext;

/**
 * s upper case 'H' as terminator
 */

public class CharacterHeightCommand extends AbstractFontCommand {
    public static final float MAX = 576f;
    public static final float MIN = 0.1f;

    private float height;

    @Override
    public int parse(String escapeSequence) {

        checkPrefix(escapeSequence);

        // For "(s12H" the body between the prefix and the terminator is "12", which gives 12.0.
        height = Float.parseFloat(escapeSequence.substring(2, escapeSequence.length() - 1));

        return 0;
    }

    @Override
    public void execute(DrawingContext context) {
        // Values outside 0.1 to 576 are not passed on, but the font is still reapplied below.
        if (height >= MIN && height <= MAX) {
            context.getFontSelection().setPitch(height, this.getOpenParen());
        }
        context.applyFont(this.getOpenParen());
    }

    @Override
    public String toString() {
        String formattedValue = format(height, valueFormat);
        // applySide turns '(' into ')' when the parsed sequence used the closing side.
        return applySide(ESCAPE + "(s#H".replace("#", formattedValue));
    }
}
