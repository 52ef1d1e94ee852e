/*
 * Turns an "(s#S" or ")s#S" style code into italic and width settings. parse maps the code to
 * flags straight away, and execute passes those flags to the font selection for the named side and
 * then reapplies the font.
 */
package aspose.pcl.commands;

import aspose.pcl.writer.DrawingContext;
import java.awt.font.TextAttribute;

/**
 * s upper case 'S' as terminator
 */
public class FontStyleCommand extends AbstractFontCommand {
    private int styleCode;

    private boolean italic = false;
    private boolean condensed = false;
    private boolean extended = false;

    @Override
    public int parse(String escapeSequence) {

        checkPrefix(escapeSequence);

        // For "(s5S" the body is "5", which applyStyle maps to italic and condensed.
        String value = escapeSequence.substring(2, escapeSequence.length() - 1);
        styleCode = Integer.parseInt(value);

        applyStyle();

        return 0;
    }

    @Override
    public void execute(DrawingContext context) {

        // Codes below -1, or 32768 and above, change nothing. -1 and unmapped codes within the
        // range reach the lines below with every flag false, so they turn italic off and set no
        // width.
        if (styleCode < -1 || styleCode >= 32768) {
            return;
        }

        context.getFontSelection().setItalic(italic, this.getOpenParen());
        // Condensed takes precedence if both flags were set, and when neither is set the width
        // stays as it was.
        if (condensed) {
            context.getFontSelection().setWidth(TextAttribute.WIDTH_CONDENSED, this.getOpenParen());
        } else if (extended) {
            context.getFontSelection().setWidth(TextAttribute.WIDTH_EXTENDED, this.getOpenParen());
        }

        context.applyFont(this.getOpenParen());
    }

    @Override
    public String toString() {
        return applySide(ESCAPE + "(s#S".replace("#", String.valueOf(styleCode)));
    }

    private void applyStyle() {
        switch (styleCode) {
            case 1:
                italic = true;
                condensed = false;
                extended = false;
                break;
            case 4:
                condensed = true;
                italic = false;
                extended = false;
                break;
            case 5:
                italic = true;
                condensed = true;
                extended = false;
                break;
            // Code 24 sets only extended and leaves italic and condensed at the values the fields
            // already held.
            case 24:
                extended = true;
                break;
            // Any other code, such as 0, clears all three flags.
            default:
                italic = false;
                condensed = false;
                extended = false;
        }
    }
}
