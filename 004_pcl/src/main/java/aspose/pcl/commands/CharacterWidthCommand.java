/*
 * Parses an "(s#V" or ")s#V" sequence into a float. When the value lies within MIN and MAX, it is
 * passed to setHeight for the named side and the font is reapplied. FontSpecificationCommand uses
 * these bounds for its v field.
 */
package aspose.pcl.commands;

import aspose.pcl.writer.DrawingContext;

/**
 * s upper case 'V' as terminator
 */
public class CharacterWidthCommand extends AbstractFontCommand {
    public static final float MIN = 0.25f;
    public static final float MAX = 999.75f;
    private float pitch;

    @Override
    public int parse(String escapeSequence) {

        checkPrefix(escapeSequence);

        pitch = Float.parseFloat(escapeSequence.substring(2, escapeSequence.length() - 1));
        return 0;
    }

    @Override
    public void execute(DrawingContext context) {
        // Unlike CharacterHeightCommand, a value out of range such as 1000 also skips applyFont,
        // so the context is left unchanged.
        if (pitch >= MIN && pitch <= MAX) {
            context.getFontSelection().setHeight(pitch, this.getOpenParen());
            context.applyFont(this.getOpenParen());
        }
    }

    @Override
    public String toString() {
        String formattedValue = format(pitch, valueFormat);
        return applySide(ESCAPE + "(s#V".replace("#", formattedValue));
    }
}
